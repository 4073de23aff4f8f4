/*
 * Content keyed by int type that can be tested, changed and read.
 */
package app.content;

public interface ContentHolder {

    boolean isType(int type);

    int getType();

    void operateContent(int type, Object... value);

    Object getContent(int type, Object... value);
}
