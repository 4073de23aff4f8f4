package emo.file.cipher.ooxmlcipher.exceptions;

/**
 * Unchecked, so methods that throw it need no throws clause.
 */
public class EncryptedDocumentException extends IllegalStateException {
    /**
     * Creates an exception
     *
     * @param message the detail message (which is saved for later retrieval by the {@link #getMessage()} method).
     */
    public EncryptedDocumentException(String message) {
        super(message);
    }
}
