package emo.spreadsheet;

/** A sheet helper: SheetView and FieldImporter declare fields of this type; nothing calls it yet. */
public class SheetHelper {
}
