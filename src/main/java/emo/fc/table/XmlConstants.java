package emo.fc.table;

/**
 * The value names of the XML spreadsheet format (SpreadsheetML 2003) that XmlWorkbookImporter
 * reads, each table in the order of the engine codes it maps to (the same names the HTML sheet
 * writers put out for those codes).
 */
public final class XmlConstants {

    private XmlConstants() {
    }

    /** Data validation types 0..7 (0 is "any value", which the format writes as no type). */
    public static final String[] typeNames = {"", "Whole", "Decimal", "List", "Date", "Time", "TextLength",
            "Custom"};

    /** Comparison operators 0..7 of validations and conditional formats. */
    public static final String[] qualifierNames = {"Between", "NotBetween", "Equal", "NotEqual", "Greater",
            "Less", "GreaterOrEqual", "LessOrEqual"};

    /** Validation error alert styles 0..2. */
    public static final String[] errorStyleNames = {"Stop", "Warn", "Info"};

    /** Page orientation; the first one sets the landscape flag. */
    public static final String[] orientationNames = {"Landscape", "Portrait"};

    /** Comment printing: InPlace gives mode 2, SheetEnd mode 1. */
    public static final String[] commentsLayoutNames = {"InPlace", "SheetEnd"};

    /** How error values print: modes 1, 2 and 3. */
    public static final String[] printErrorNames = {"Blank", "Dash", "NA"};

    /**
     * Error literals as the file writes them in formulas, and the engine's form of each (the same
     * index): the engine writes error constants with '*' for '#' (see XLSXToSS.processErroStr).
     */
    public static final String[] errorTokens = {"#NAME?", "#REF!", "#DIV/0!", "#N/A", "#VALUE!", "#NUM!",
            "#NULL!"};
    public static final String[] errorReplacements = {"*NAME?", "*REF!", "*DIV/0!", "*N/A", "*VALUE!", "*NUM!",
            "*NULL!"};
}
