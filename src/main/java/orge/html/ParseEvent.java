package orge.html;

import java.util.EventObject;

/**
 * An event of the HTML parser.
 */
public class ParseEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /** The document is read again from its start; what was built so far is to be dropped. */
    public static final int RESTART = 0;

    private final int eventType;

    public ParseEvent(Object source, int eventType) {
        super(source);
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
