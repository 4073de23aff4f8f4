/*
 * Loads the function resource bundle once when the class initializes, ignoring a missing bundle.
 */
package emo.ss.kit;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 预加载公式函数资源包
 *
 */
public class FunctionBundleLoader {
	static {
        try {
            ResourceBundle.getBundle("emo/resource/function");
        } catch (MissingResourceException e) {
        }
    }
}
