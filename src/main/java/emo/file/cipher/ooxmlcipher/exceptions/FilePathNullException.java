package emo.file.cipher.ooxmlcipher.exceptions;

/**
 * Any catch block for NullPointerException also catches this.
 */
public class FilePathNullException extends NullPointerException {

    /**
     * Constructs a {@code FilePathNullException} with the
     * specified detail message.
     *
     * @param s the detail message.
     */
    public FilePathNullException(String s) {
        super(s);
    }

}
