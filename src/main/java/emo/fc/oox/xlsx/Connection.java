package emo.fc.oox.xlsx;

/**
 * One data connection of a workbook (xl/connections.xml): its id, name, type and refresh
 * settings, and for a web query (webPr) the page address and how the page is read.
 */
public class Connection {

    public String id;
    public String name;
    public int type;
    /** Refresh interval in minutes. */
    public int interval;
    public boolean background;
    public boolean refreshOnLoad;
    public boolean saveData;

    /** webPr: the page address and its reading flags. */
    public String url;
    public boolean sourceData;
    public boolean parsePre;
    public boolean consecutive;
    public boolean xl2000;

    /** Drops the connection's texts. */
    public void dispose() {
        id = null;
        name = null;
        url = null;
    }
}
