package emo.frame.shape;

/**
 * The names of a sheet's header and footer pictures in an .xls file (the shapes of the HFPicture
 * drawing), in the order of the six slots the header/footer builder reads: left, centre and right
 * of the header, then of the footer. The .xlsx reader (SheetDrawingImporter) places its pictures
 * by the same names.
 */
public final class DefaultNames {

    public static final String[] names = {"LH", "CH", "RH", "LF", "CF", "RF"};

    private DefaultNames() {
    }
}
