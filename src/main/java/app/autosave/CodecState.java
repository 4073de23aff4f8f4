package app.autosave;

/**
 * The state of the saver's key codec for the open binder (held by RealTimeSaver.codec).
 */
public class CodecState {
}
