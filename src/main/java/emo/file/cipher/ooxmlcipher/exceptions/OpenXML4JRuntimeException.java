package emo.file.cipher.ooxmlcipher.exceptions;

/**
 * A generic runtime exception on top of which all POI runtime exceptions should be built.
 */
public class OpenXML4JRuntimeException extends RuntimeException {
    /**
     * Constructs a new runtime exception with the specified detail
     * message.  The cause is not initialized, and may subsequently be
     * initialized by a call to {@link #initCause}.
     *
     * @param message the detail message. The detail message is saved for
     *                later retrieval by the {@link #getMessage()} method.
     */
    public OpenXML4JRuntimeException(String message) {
        // Unchecked base of InvalidOperationException and PartAlreadyExistsException, so none of
        // them need a throws clause.
        super(message);
    }

    /**
     * Constructs a new runtime exception with the specified detail
     * message and cause.  <p>Note that the detail message associated
     * with {@code cause} is <i>not</i> automatically incorporated
     * into this runtime exception's detail message.
     *
     * @param message the detail message (which is saved for later retrieval
     *                by the {@link #getMessage()} method).
     * @param cause   the cause (which is saved for later retrieval by the
     *                {@link #getCause()} method).  (A <tt>null</tt> value is
     *                permitted, and indicates that the cause is nonexistent or
     *                unknown.)
     */
    public OpenXML4JRuntimeException(String message, Throwable cause) {
        // Wrapping a lower-level failure here keeps its stack trace reachable through getCause.
        super(message, cause);
    }
}
