package emo.fc.export2;

/** The type of AbstractCellXmlWriter.exportSupport; nothing calls a member of it (declared only, never read or written), so it has none. */
public class ExportSupport {
}
