package emo.file.cipher.ooxmlcipher.exceptions;

/**
 * Exception throw when trying to add a part already save in the package.
 */
public final class PartAlreadyExistsException extends InvalidOperationException {
    /**
     * Creates a <code>PartAlreadyExistsException</code> with a given message.
     *
     * @param message Exception message
     */
    public PartAlreadyExistsException(String message) {
        // Final and unchecked, and caught by InvalidOperationException handlers.
        super(message);
    }
}
