/*
 * Reads one named system property as a PrivilegedAction result, returning defaultValue instead
 * when the property is unset.
 */
package app.property;

import java.security.PrivilegedAction;

public class SystemPropertyAction implements PrivilegedAction<String> {
  private String propertyName;
  private String defaultValue;

  public SystemPropertyAction(String propertyName) {
    this.propertyName = propertyName;
  }

  @Override
  public String run() {
    String value = System.getProperty(propertyName);
    return (value == null ? defaultValue : value);
  }
}
