package orge.html;

import g1.CellStyle;

/**
 * Reports errors and warnings by property key with message arguments.
 */
public interface HTMLErrorReporter {
     
    public String formatMessage(String property, Object [] arguments);

    
    public void reportError(String property, Object[] parameters)
        throws CellStyle; 

    
    public void reportWarning(String property, Object[] parameters)
        throws CellStyle;
	
}
