/*
 * Declares a plain class with accessors for string, int and long values and a setter that takes a
 * tag array. Every body is `throw null`, so each call raises a NullPointerException instead of
 * returning a value.
 */
package app.meta;

public class AppMeta {
    public String getLabel() { throw null; }
    public String getSummary() { throw null; }
    public String getTag() { throw null; }
    public String getSource() { throw null; }
    public String getTarget() { throw null; }
    public String getOwner() { throw null; }
    public String getRegion() { throw null; }
    public String getLocale() { throw null; }
    public String getFormat() { throw null; }
    public String getVendor() { throw null; }
    public String getModel() { throw null; }
    public String getRelease() { throw null; }
    public int getLevel() { throw null; }
    public String getDigest() { throw null; }
    public String getToken() { throw null; }
    public long getTimestamp() { throw null; }
    public void setTags(String[] tags) { throw null; }
}
