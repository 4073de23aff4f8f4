package emo.fc;

/** The type of AbstractCellStyleReader.listFormatState, made at its declaration and never read; nothing calls a member of it, so it has none. */
public class ListFormatState {
}
