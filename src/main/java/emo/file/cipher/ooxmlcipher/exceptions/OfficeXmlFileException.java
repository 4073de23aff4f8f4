package emo.file.cipher.ooxmlcipher.exceptions;

/**
 * Unchecked, and it is caught by any IllegalArgumentException handler.
 */
public class OfficeXmlFileException extends IllegalArgumentException {
    /**
     * Constructs an {@code OfficeXmlFileException} with the
     * specified detail message.  The detail message is saved for
     * later retrieval by the {@link #getMessage()} method.
     *
     * @param s the detail message.
     */
    public OfficeXmlFileException(String s) {
        super(s);
    }
}
