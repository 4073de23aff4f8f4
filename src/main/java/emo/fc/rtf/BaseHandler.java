package emo.fc.rtf;

/**
 * A reader of one RTF destination group (a shape, a shape group, ...) that the RTF reader hands
 * the group's events to while it is open. Control words come as the hash code of their name:
 * startElement for a word without a parameter, intAttribute for one with a parameter; text comes
 * through characters and each inner group's end through endElement. When its own group ends the
 * reader calls close, then dispose. The base consumes the events and ignores them.
 */
public class BaseHandler {

    protected WordDocumentReader reader;

    public BaseHandler(WordDocumentReader reader) {
        this.reader = reader;
    }

    /** A control word without a parameter; true when the handler took it. */
    public boolean startElement(int keyId) {
        return false;
    }

    /** A control word with its parameter; true when the handler took it. */
    public boolean intAttribute(int keyId, int value) {
        return false;
    }

    /** Text inside the group. */
    public void characters(String s) {
    }

    /** The group's content begins (the handler has just been pushed). */
    public void beginContent() {
    }

    /** A group inside the handler's group has ended. */
    public void endElement() {
    }

    /** The handler's own group has ended. */
    public void close() {
    }

    public void dispose() {
        reader = null;
    }
}
