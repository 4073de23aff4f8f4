package emo.fc;

/** The type of AbstractCellXmlWriter.dataEntry; nothing calls a member of it (declared only, never read or written), so it has none. */
public class DataEntry {
}
