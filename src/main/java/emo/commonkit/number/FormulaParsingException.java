/*
 * Checked exception that carries only an error identifier string, readable through getErrorID.
 */
package emo.commonkit.number;

public final class FormulaParsingException extends Exception {

    private String errorID;
    
    private FormulaParsingException() { }
    
    public FormulaParsingException(String errorID) {
        this.errorID = errorID;
    }
    
    public String getErrorID() {
        return this.errorID;
    }
    
}
