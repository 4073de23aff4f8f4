/*
 * Lets a menu hand its save and share actions to an implementer.
 */
package com.syrotro.export_picture;

public interface MenuProxy {

    void save();

    void share();
}
