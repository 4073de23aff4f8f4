/*
 * Holds a WordArt shape's text, its font and its layout settings, and turns them into a drawable
 * outline. getAndroidPath lays the text out as one line of glyphs and stretches that outline over
 * the shape's frame. setText, setTextFont and setWordArtMode drop the stored outline in
 * androidPath, and so does the inner layout whenever its change flag is set. getAndroidPath builds
 * a new Path on every call and stores it there. clone drops the layout and the outline so that the
 * copy builds its own.
 */
package emo.graphics.wordart;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.android.java.awt.Font;

import emo.doors.DoorsSheet;
import emo.graphics.shapes.BaseShape;

/**
 * The shape of a piece of WordArt: its text with the font and layout settings, drawn as the glyph
 * outlines of the text fitted to the shape's frame. The mode selects the text warp of the style;
 * the outline here is the text stretched over the whole frame.
 */
public class WordArt extends BaseShape {

    private String text;
    private String latinFontName;
    private String asianFontName;
    private int fontSize = 36;
    private boolean bold;
    private boolean italic;
    private int wordArtMode = 1;
    private int wordArtType;
    private int wordArtAlign = 2;
    private boolean erect;
    private boolean evenHigh;
    private boolean fKern;
    private boolean autoSize;
    private float pitch = 1f;
    /**
     * Created on first use by getLayout; transient, like androidPath, so it is never part of the
     * saved state.
     */
    private transient WordArtLayout layout;
    /**
     * The outline last built by getAndroidPath; null after any change that makes it stale.
     */
    private transient Path androidPath;

    public WordArt() {
        super();
    }

    /**
     * A WordArt of the given style type with the given text (null: no text yet).
     */
    public WordArt(String text, DoorsSheet sheet, int type) {
        super(sheet);
        this.text = text;
        this.wordArtType = type;
        setType(136);
    }

    /**
     * Keeps the text outline in step with the text and the frame.
     */
    public class WordArtLayout {
        /**
         * Bit flags of pending layout changes.
         */
        private int changeFlag;

        public void setChangeFlag(int flag) {
            // ORed in, so bits pile up across calls until relayout replaces the whole value.
            changeFlag |= flag;
            androidPath = null;
        }

        public int getChangeFlag() {
            return changeFlag;
        }

        /**
         * Assigns rather than ORs: any bits left from earlier calls are discarded.
         */
        public void relayout(int flag) {
            changeFlag = flag;
            androidPath = null;
        }
    }

    public WordArtLayout getLayout() {
        if (layout == null) {
            layout = new WordArtLayout();
        }
        return layout;
    }

    /**
     * The outline of the text in the shape's coordinates: one line of glyphs scaled to the frame.
     */
    public Path getAndroidPath() {
        // Null or empty text becomes a single space, so getTextPath always receives a string of at
        // least one character.
        String s = text == null || text.length() == 0 ? " " : text;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
        // The Latin font wins and the Asian font is the fallback; with both null, Typeface.create
        // gets a null family and gives the default one.
        String family = latinFontName != null ? latinFontName : asianFontName;
        paint.setTypeface(Typeface.create(family, style));
        // A size of zero or below falls back to the default of 36.
        paint.setTextSize(fontSize > 0 ? fontSize : 36);
        Path path = new Path();
        // Glyphs are laid out from the origin on a baseline at y = 0, so most of the outline has
        // negative y; the computed bounds account for this.
        paint.getTextPath(s, 0, s.length(), 0, 0, path);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // Start and end may be given in either order. Start (100, 50) and end (20, 10) give x =
        // 20, y = 10, w = 80, h = 40.
        float x = Math.min(getStartX(), getEndX());
        float y = Math.min(getStartY(), getEndY());
        float w = Math.abs(getEndX() - getStartX());
        float h = Math.abs(getEndY() - getStartY());
        // A blank outline (for example, a single space) or a collapsed frame has a zero-sized
        // rectangle; then the path is returned unscaled, at font size near the origin.
        if (bounds.width() > 0 && bounds.height() > 0 && w > 0 && h > 0) {
            Matrix m = new Matrix();
            // FILL scales each axis on its own, so the aspect ratio is not kept. Text bounds of
            // 200 × 40 in an 80 × 40 frame scale x by 0.4 and y by 1.
            m.setRectToRect(bounds, new RectF(x, y, x + w, y + h), Matrix.ScaleToFit.FILL);
            path.transform(m);
        }
        androidPath = path;
        return path;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        androidPath = null;
    }

    @Override
    public Font getTextFont() {
        return new Font(latinFontName != null ? latinFontName : asianFontName,
                (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0), fontSize);
    }

    public void setTextFont(Font font) {
        if (font == null) {
            return;
        }
        // Only the Latin name is taken from the font; the Asian name stays as it was.
        latinFontName = font.getName();
        bold = font.isBold();
        italic = font.isItalic();
        fontSize = font.getSize();
        androidPath = null;
    }

    public String getLatinFontName() {
        return latinFontName;
    }

    public void setLatinFontName(String name) {
        latinFontName = name;
    }

    public String getAsianFontName() {
        return asianFontName;
    }

    public void setAsianFontName(String name) {
        asianFontName = name;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int size) {
        fontSize = size;
    }

    public boolean getFontIsBold() {
        return bold;
    }

    public void setFontIsBold(boolean b) {
        bold = b;
    }

    public boolean getFontIsItalic() {
        return italic;
    }

    public void setFontIsItalic(boolean b) {
        italic = b;
    }

    public int getWordArtMode() {
        return wordArtMode;
    }

    public void setWordArtMode(int mode) {
        wordArtMode = mode;
        androidPath = null;
    }

    /**
     * Sets the mode; with keepSize false the frame is relaid out for the new warp.
     */
    public void setWordArtMode(int mode, boolean keepSize) {
        setWordArtMode(mode);
        if (!keepSize) {
            // Adds bit 0x02 to the layout's pending flags; this also drops the stored outline.
            getLayout().setChangeFlag(0x02);
        }
    }

    @Override
    public int getWordArtType() {
        return wordArtType;
    }

    public void setWordArtType(int type) {
        wordArtType = type;
    }

    public int getWordArtAlign() {
        return wordArtAlign;
    }

    public void setWordArtAlign(int align) {
        wordArtAlign = align;
    }

    public boolean getWordArtIsErect() {
        return erect;
    }

    public int getIntWordArtIsErect() {
        return erect ? 1 : 0;
    }

    public void setWordArtIsErect(boolean b) {
        erect = b;
    }

    public boolean getWordArtIsEvenHigh() {
        return evenHigh;
    }

    public int getIntWordArtIsEvenHigh() {
        return evenHigh ? 1 : 0;
    }

    public void setWordArtIsEvenHigh(boolean b) {
        evenHigh = b;
    }

    public boolean getWordArtIsFKern() {
        return fKern;
    }

    public void setWordArtIsFKern(boolean b) {
        fKern = b;
    }

    public boolean getWordArtIsAuto() {
        return autoSize;
    }

    public void setWordArtIsAuto(boolean b) {
        autoSize = b;
    }

    public float getWordArtPitch() {
        return pitch;
    }

    public void setWordArtPitch(float p) {
        pitch = p;
    }

    @Override
    public int getDoorsObjectType() {
        return 1855488;
    }

    @Override
    public BaseShape clone(boolean deep) {
        // The layout is an inner-class instance bound to the original WordArt. Clearing it makes
        // getLayout create one bound to the copy, and clearing androidPath keeps the original's
        // outline out of the copy.
        WordArt copy = (WordArt) super.clone(deep);
        copy.layout = null;
        copy.androidPath = null;
        return copy;
    }
}
