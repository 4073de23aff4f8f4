/*
 * Formats property-keyed messages with arguments and reports errors and warnings, either of which
 * may throw XNIException.
 */
package orge.html;

import org.apache.xerces.xni.XNIException;

public interface HTMLErrorReporter {
     
    public String formatMessage(String property, Object [] arguments);

    
    public void reportError(String property, Object[] parameters)
        throws XNIException; 

    
    public void reportWarning(String property, Object[] parameters)
        throws XNIException;
	
}
