/*
 * A FontMetrics subclass built from a font, whose static lookup returns null for every font and
 * context.
 */
package sun.font;

import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.font.FontRenderContext;

public class FontDesignMetrics extends FontMetrics {

    public FontDesignMetrics(Font font, FontRenderContext frc) {
       // The render context argument is not kept; only the font reaches the superclass.
       super(font);
    }

    // Stub: no metrics are provided.
    public static FontDesignMetrics getMetrics(Font font, FontRenderContext frc) {
        return null;
    }

}
