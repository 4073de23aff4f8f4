/*
 * Exception carrying a numeric error code; its message starts with the MESSAGE_TEXT entry at that
 * code, so codes must be 0 to 9. Constructors append the given text after a space and the original
 * exception after ": ".
 */
package emo.doors.file;

public class StorageErrorException extends Exception {
	public final static int STORAGE_NOT_OPENED = 1;
	public final static int STORAGE_ALREADY_OPENED = 2;
	public final static int FILE_ACCESS_ERROR = 3;
	public final static int CONSTRUCTOR_FAILURE = 4;
	public final static int DESCRIPTOR_FAILURE = 5;
	public final static int CLASS_NOT_FOUND = 6;
	public final static int UNSUPPORTED_TYPE = 7;
	public final static int DEFINATION_CHANGED = 8;
	public final static int ACCESS_VIOLATION = 9;

	private int errorCode;
	private Exception origEx;
	private static final String[] MESSAGE_TEXT = { "",
			"Storage not opened", "Storage already opened",
			"File access error",
			"Failed to instantiate the object of",
			"Failed to build descriptor for",
			"Failed to locate", "Unsupported type",
			"Class defination was changed for", "Object access violation" };

	public StorageErrorException(int errorCode) {
		super(MESSAGE_TEXT[errorCode]);

		this.errorCode = errorCode;
	}

	public StorageErrorException(int errorCode, Exception origEx) {
		super(MESSAGE_TEXT[errorCode] + ": " + origEx);

		this.errorCode = errorCode;
		this.origEx = origEx;
	}

	public StorageErrorException(int errorCode, Object text) {
		super(MESSAGE_TEXT[errorCode] + " " + text);

		this.errorCode = errorCode;
	}

	/**
	 * Example: DESCRIPTOR_FAILURE, class Foo and exception x give "Failed to build descriptor for
	 * class Foo: " followed by x's string.
	 */
	public StorageErrorException(int errorCode, Object text, Exception origEx) {
		super(MESSAGE_TEXT[errorCode] + " " + text + ": " + origEx);

		this.errorCode = errorCode;
		this.origEx = origEx;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Null unless a constructor taking origEx was used.
	 */
	public Exception getOriginalException() {
		return origEx;
	}
}
