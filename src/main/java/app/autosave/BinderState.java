package app.autosave;

/**
 * The state of the binder a RealTimeSaver writes (held by RealTimeSaver.binderState).
 */
public class BinderState {
}
