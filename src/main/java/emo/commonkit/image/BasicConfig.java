/*
 * Properties live in a HashMap: setting a name again replaces its value, and getProperty gives
 * null for a name never set.
 */
package emo.commonkit.image;

import java.util.HashMap;
import java.util.Map;

/** Picture module settings kept in a map. */
public class BasicConfig implements IConfig {

    private final Map<String, String> properties = new HashMap<>();

    @Override
    public String getProperty(String name) {
        return properties.get(name);
    }

    @Override
    public void setProperty(String name, String value) {
        properties.put(name, value);
    }
}
