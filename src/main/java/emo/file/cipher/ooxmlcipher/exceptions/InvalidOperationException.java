package emo.file.cipher.ooxmlcipher.exceptions;

/**
 * Raised when an invalid operation is performed.
 */
public class InvalidOperationException extends OpenXML4JRuntimeException {
    /**
     * Constructs a new runtime exception with the specified detail
     * message.
     *
     * @param message the detail message. The detail message is saved for
     *                later retrieval by the {@link #getMessage()} method.
     */
    public InvalidOperationException(String message) {
        // Unchecked, and catching OpenXML4JRuntimeException also catches this.
        super(message);
    }
}
