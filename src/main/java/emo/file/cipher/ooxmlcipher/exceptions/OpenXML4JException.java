package emo.file.cipher.ooxmlcipher.exceptions;

/**
 * Base checked exception for OpenXML4J errors.
 */
public class OpenXML4JException extends Exception {
    /**
     * Create a <code>OpenXML4JException</code> with a detailed description.
     *
     * @param message the detail message (which is saved for later retrieval by the {@link #getMessage()} method).
     */
    public OpenXML4JException(final String message) {
        // Checked base, so subclasses such as InvalidFormatException must be declared.
        super(message);
    }
}
