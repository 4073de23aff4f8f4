package emo.pg.view;

/**
 * Undo names of presentation edits that the view posts as one step.
 */
public interface EditTypes {
    /** Several masters applied by name at once. */
    String GROUP_EDIT = "\u5e94\u7528\u6bcd\u7248";
}
