package emo.fc;

/** The type of DocWriter.formatContext and AbstractCellXmlWriter.formatContext; nothing calls a member of it (declared only, never read or written), so it has none. */
public class FormatContext {
}
