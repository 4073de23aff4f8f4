package emo.file.cipher.ooxmlcipher.exceptions;

/**
 * Registers an invalid packaging format
 */
public final class InvalidFormatException extends OpenXML4JException {
    /**
     * Create a <code>InvalidFormatException</code> with a detailed description.
     *
     * @param message the detail message (which is saved for later retrieval by the {@link #getMessage()} method).
     */
    public InvalidFormatException(final String message) {
        // Checked through OpenXML4JException, so callers must catch or declare it.
        super(message);
    }
}
