package emo.fc.h.docx;

/** A word attribute map: FieldImporter declares a field of this type (never set or read); nothing calls any member of it. */
public class WordAttrMap {
}
