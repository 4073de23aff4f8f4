package emo.fc.html;

/**
 * The import side of a document parser as the readers implement it (HtmlImporter): the kind of
 * file being parsed, a named value handed in while parsing, whether parsing should stop, and what
 * to do after a parse error.
 */
public interface HtmlImportHandler {

    int getParsingFileType();

    void handleError();

    void setValue(String name, String value);

    boolean stopParser();
}
