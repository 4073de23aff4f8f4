package app.editor2;

/** The parameter of an editor action: WPActionBase.barDistributeAlignment and toolsMailMergeRecipients take one (empty actions); nothing calls any member of it. */
public class ActionParameter {
}
