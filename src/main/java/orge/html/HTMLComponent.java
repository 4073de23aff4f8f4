package orge.html;

import org.apache.xerces.xni.parser.XMLComponentManager;
import org.apache.xerces.xni.parser.XMLConfigurationException;

/**
 * Configured through named boolean features and object properties. getRecognizedFeatures and
 * getRecognizedProperties list the accepted names, and setters may throw XMLConfigurationException.
 */
public interface HTMLComponent {

    
    public String[] getRecognizedFeatures();

    
    public void setFeature(String name, boolean value)
        throws XMLConfigurationException;

    
    public Boolean getFeatureDefault(String name);

    
    public String[] getRecognizedProperties();

    
    public void setProperty(String name, Object value)
        throws XMLConfigurationException;
    
    
    public Object getPropertyDefault(String name);

    
    public void reset(XMLComponentManager manager)
        throws XMLConfigurationException;

    
    public void addIParserListener(IParserLister listener);
    public void removeIParserListener(IParserLister listener);

}
