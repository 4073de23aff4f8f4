package orge.html;

import g1.PlaybackController;
import g1.ActionFlagNames;

/**
 * Configured through named boolean features and object properties. getRecognizedFeatures and
 * getRecognizedProperties list the accepted names, and setters may throw ActionFlagNames.
 */
public interface HTMLComponent {

    
    public String[] getRecognizedFeatures();

    
    public void setFeature(String name, boolean value)
        throws ActionFlagNames;

    
    public Boolean getFeatureDefault(String name);

    
    public String[] getRecognizedProperties();

    
    public void setProperty(String name, Object value)
        throws ActionFlagNames;
    
    
    public Object getPropertyDefault(String name);

    
    public void reset(PlaybackController manager)
        throws ActionFlagNames;

    
    public void addIParserListener(IParserLister listener);
    public void removeIParserListener(IParserLister listener);

}
