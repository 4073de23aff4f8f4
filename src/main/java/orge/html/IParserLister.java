package orge.html;

/**
 * Listens to the parser's events, such as a restart of the document.
 */
public interface IParserLister {

    void notifyParseEvent(ParseEvent evt);
}
