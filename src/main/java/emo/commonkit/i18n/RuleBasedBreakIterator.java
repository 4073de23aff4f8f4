package emo.commonkit.i18n;

/** Line-break boundaries (where a line may wrap) by the platform's line-break rules. */
public class RuleBasedBreakIterator extends BreakIterator {

    private RuleBasedBreakIterator(java.text.BreakIterator iterator) {
        super(iterator);
    }

    public static RuleBasedBreakIterator createLineBreakInstance() {
        return new RuleBasedBreakIterator(java.text.BreakIterator.getLineInstance());
    }
}
