package emo.simpletext.view;

import com.android.java.awt.Color;

/**
 * Fixed colours the text views paint with where the text's own colour is not used.
 */
public final class DefaultColors {

    /**
     * Embossed and engraved text (emphasis marks 2 and 3, font effect values 4 and 8) is drawn in
     * white; its edge, one device pixel off, keeps the text colour (TextRunView's underline).
     */
    public static final Color emphasisColor = Color.WHITE;

    private DefaultColors() {
    }
}
