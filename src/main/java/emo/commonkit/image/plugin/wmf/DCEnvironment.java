/*
 * Holds the drawing state that metafile records read and change while they are replayed: the
 * current pen, brush and font, the object table, the pen position, the window and viewport
 * rectangles, the map mode, the clip and the colors and modes. Records turn logical coordinates
 * into device space through adjustX and adjustY and their double variants, which combine the map
 * mode, the window origin and extent, the viewport and dpi. saveDC pushes a snapshot onto a stack
 * that every snapshot shares, and restoreDC copies a snapshot back through setEnv. An optional
 * array of color pairs recolors the default pen and text colors and every text color set later.
 * setGdiObjectCount must run before createObject, deleteObject or selectObject, because the object
 * table starts out null.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Color;
import com.android.java.awt.Point;
import com.android.java.awt.Shape;
import com.android.java.awt.Rectangle;
import com.android.java.awt.image.BufferedImage;
import com.android.java.awt.Graphics2D;

import java.util.Stack;

/**
 * Windows设备上下文描述符
 */
public class DCEnvironment implements IDCEnvironment{
	
	private BufferedImage image;
    private GdiObject[] objects;
    private Stack<DCEnvironment> savedDC;
    private GdiBrush brush;
    private GdiPen pen;
    private GdiFont font;
    private Point current;
    private Rectangle window;
    private Rectangle viewport;
    private Shape clip;
    private int mapMode; 
    private int bkMode; 
    private Color bkColor; 
    private int textAlign; 
    private Color textColor;
    private int polyfillMode;
    private int rop2;
    private int dpi;
    private Rectangle mfBounds;
    private Color[] changeColor;

	/**
	 * Sets the default state: a 1x1 window and viewport, map mode 8, a white brush, a black pen, a
	 * white background and black text, with no color pairs and no metafile bounds.
	 */
	public DCEnvironment(int dpi){
		 savedDC = new Stack<DCEnvironment>();
         brush = new GdiBrush(0, Color.WHITE, 0);
         pen = new GdiPen(0, 1.0F, Color.BLACK);
         font = new GdiFont();
         current = new Point(0, 0);
         window = new Rectangle(0, 0, 1, 1);
         viewport = new Rectangle(0, 0, 1, 1);
         clip = null;
         mapMode = 8;
         bkMode = 2;
         bkColor = Color.WHITE;
         textAlign = 0;
         textColor = Color.BLACK;
         polyfillMode = 1;
         rop2 = 13;
         this.dpi = dpi;
	}
	
	/**
	 * Uses the same defaults as the other constructor, but the black pen and text colors pass
	 * through changeColor. changeColor reads the field, so the field has to be assigned before
	 * those calls.
	 */
	public DCEnvironment(int dpi, Color[] changeColor, Rectangle mfBounds) {
        this.mfBounds = mfBounds;
        this.changeColor = changeColor;
        savedDC = new Stack<DCEnvironment>();
        brush = new GdiBrush(0, Color.WHITE, 0);
        pen = new GdiPen(0, 1.0F, changeColor(Color.BLACK));
        font = new GdiFont();
        current = new Point(0, 0);
        window = new Rectangle(0, 0, 1, 1);
        viewport = new Rectangle(0, 0, 1, 1);
        clip = null;
        mapMode = 8;
        bkMode = 2;
        bkColor = Color.WHITE;
        textAlign = 0;
        textColor = changeColor(Color.BLACK);
        polyfillMode = 1;
        rop2 = 13;
        this.dpi = dpi;
    }

	@Override
    public GdiBrush getCurrentBrush() {
        return brush;
    }

    // Converts a logical x coordinate to device space according to the map mode
    public int adjustX(int x){
        // Modes 2 to 6 scale the offset from the window origin by a fixed factor divided by dpi,
        // using integer division that truncates. Modes 7 and 8 scale by the viewport-to-window
        // extent ratio, and any other mode only shifts the origins. Example: mode 2, dpi 96,
        // window.x 0, viewport.x 10 and x 960 give 10 + 960*254/96 = 2550.
        switch (mapMode) {
            case 2:
                return viewport.x + (x - window.x) * 254 / dpi;
            case 3:
                return viewport.x + (x - window.x) * 2540 / dpi;
            case 4:
                return viewport.x + (x - window.x) * 100 / dpi;
            case 5:
                return viewport.x + (x - window.x) * 1000 / dpi;
            case 6:
                return viewport.x + (x - window.x) * 1440 / dpi;
            case 7:
            case 8:
                return viewport.x + getWidth(x - window.x);
            default:
                return viewport.x + x - window.x;
        }
    }

    /**
     * Uses the same mapping as adjustX but divides in double, so the fraction is kept. With mode
     * 2, dpi 96 and x - window.x = 1, the result is 254/96 ≈ 2.646 instead of 2. The
     * multiplication is still done in int before the cast.
     */
    public double adjustX_(int x){
        switch (mapMode) {
            case 2:
                return viewport.x + (double)((x - window.x) * 254) / dpi;
            case 3:
                return viewport.x + (double)((x - window.x) * 2540) / dpi;
            case 4:
                return viewport.x + (double)((x - window.x) * 100) / dpi;
            case 5:
                return viewport.x + (double)((x - window.x) * 1000) / dpi;
            case 6:
                return viewport.x + (double)((x - window.x) * 1440) / dpi;
            case 7:
            case 8:
                return viewport.x + getWidth_(x - window.x);
            default:
                return viewport.x + x - window.x;
        }
    }

    /**
     * Vertical counterpart of adjustX: it uses the y origins of the window and viewport, and
     * getHeight for modes 7 and 8.
     */
    public int adjustY(int y){
        switch (mapMode) {
            case 2:
                return viewport.y + (y - window.y) * 254 / dpi;
            case 3:
                return viewport.y + (y - window.y) * 2540 / dpi;
            case 4:
                return viewport.y + (y - window.y) * 100 / dpi;
            case 5:
                return viewport.y + (y - window.y) * 1000 / dpi;
            case 6:
                return viewport.y + (y - window.y) * 1440 / dpi;
            case 7:
            case 8:
                return viewport.y + getHeight(y - window.y);
            default:
                return viewport.y + y - window.y;
        }
    }

    /**
     * Vertical counterpart of adjustX_, keeping the fractional part of the division.
     */
    public double adjustY_(int y){
        switch (mapMode) {
            case 2:
            	return viewport.y + (double)((y - window.y) * 254) / dpi;
            case 3:
                return viewport.y + (double)((y - window.y) * 2540) / dpi;
            case 4:
                return viewport.y + (double)((y - window.y) * 100) / dpi;
            case 5:
                return viewport.y + (double)((y - window.y) * 1000) / dpi;
            case 6:
                return viewport.y + (double)((y - window.y) * 1440) / dpi;
            case 7:
            case 8:
                return viewport.y + getHeight_(y - window.y);
            default:
                return viewport.y + y - window.y;
        }
    }

    /**
     * Reads the array as consecutive pairs: an even index holds the color to match and the next
     * index its replacement. The first matching pair wins, and an unmatched color, or any color
     * when no array is set, is returned unchanged. Example: {red, blue, black, gray} maps black to
     * gray.
     */
    public Color changeColor(Color currentColor) {
       
        Color[] changeColor = getChangeColor();
        if (changeColor != null) { // 主题颜色
            int len = changeColor.length;
            for (int i = 0; i < len; i+=2) { 
                if (currentColor.equals(changeColor[i])) {
                    return changeColor[++i];
                }
            }
        }
        return currentColor;
    }
    

    /**
     * Stores o in the first empty slot of the object table and returns that slot's index, which
     * records later pass to selectObject and deleteObject.
     */
    public int createObject(GdiObject o) {
        int len = objects.length, index = 0;
        for (int i=0; i<len; i++) {
            if (objects[i] == null) {
                objects[i] = o;
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Frees the slot so that createObject can reuse it; indexes outside the table are ignored.
     */
    public void deleteObject(int index) {
        if (index < 0 || index >= objects.length) {
            return;
        }
        objects[index] = null;
    }

    @Override
    public Color getBKColor() {
        return bkColor;
    }

    @Override
    public int getBKMode() {
        return bkMode;
    }
    
    public Color[] getChangeColor() {
        return changeColor;
    }
    
    public Shape getClipRegion() {
        return clip;
    }
    
    public GdiFont getCurrentFont(){
        return font;
    }

    public GdiPen getCurrentPen(){
        return pen;
    }
    
    @Override
	public Point getCurrentPos() {
        return current;
    }
    
    /**
     * Returns the current pen position already mapped to device space.
     */
    public int getCurrentX(){
        return adjustX(current.x);
    }

    public int getCurrentY(){
        return adjustY(current.y);
    }

	public Stack<DCEnvironment> getDCStack(){
        return savedDC;
    }

	public GdiObject[] getGdiObjects() {
        return objects;
    }

    /**
     * Scales by the viewport-to-window height ratio in integer math. window.height is never zero,
     * because it starts at 1 and setWindowExt and scaleWindowExt skip zero values. Example:
     * viewport height 200, window height 1000 and y 500 give 100.
     */
    public int getHeight(int y){
        return viewport.height * y / window.height;
    }

    /**
     * Same ratio as getHeight, but the division is done in double.
     */
    public double getHeight_(int y){
    		return (double)(viewport.height * y) / window.height;
    }
    
    public BufferedImage getImage() {
        return image;
    }

    public Rectangle getMFBounds() {
        return mfBounds;
    }

	public int getMapMode(){
        return mapMode;
    }
    
    public int getPolyFillMode(){
        return polyfillMode;
    }

    public int getROP2() {
        return rop2;
    }

    @Override
	public int getTextAlign() {
        return textAlign;
    }

    @Override
	public Color getTextColor() {
        return textColor;
    }

    @Override
	public Rectangle getViewport() {
        // Returns a copy, so callers cannot change this context's viewport through it; setEnv
        // relies on this when it reads a snapshot.
        return new Rectangle(this.viewport);
    }

    /**
     * Horizontal counterpart of getHeight. Example: viewport width 200, window width 1000 and x
     * 500 give 100.
     */
    public int getWidth(int x){
        return viewport.width * x / window.width;
    }

    public double getWidth_(int x){
        return (double)(viewport.width * x) / window.width;
    }

    @Override
	public Rectangle getWindow() {
        return new Rectangle(this.window);
    }

    /**
     * Writes into the existing Point that getCurrentPos hands out, so anyone holding that Point
     * sees the new position.
     */
    @Override
	public void moveTo(int x, int y){
        this.current.x = x;
        this.current.y = y;
    }

    public void offsetViewportOrg(int xoff, int yoff){
        this.viewport.x += xoff;
        this.viewport.y += yoff;
    }
    
    public void offsetWindowOrg(int xoff, int yoff){
        this.window.x += xoff;
        this.window.y += yoff;
    }
    
    /**
     * A reference of -1 pops and restores the most recently saved state, and an empty stack throws
     * EmptyStackException. Any other value is an index from the bottom of the stack: that entry
     * and every entry above it are removed, and that entry is restored. Out-of-range values do
     * nothing. Example: with four saved states, reference 1 removes entries 1, 2 and 3 and
     * restores entry 1.
     */
    public void restoreDC(int saveDCreference){
        if (saveDCreference == -1) {
            setEnv(savedDC.pop());
        }
        else {
            int len = savedDC.size();
            if (saveDCreference >= len || saveDCreference < 0) {
                return;
            }
            DCEnvironment dc = savedDC.elementAt(saveDCreference);
            for (int i = saveDCreference; i < len; i++) {
                savedDC.removeElementAt(saveDCreference);
            }
            setEnv(dc);
        }
    }

	/**
	 * Builds the snapshot with the same dpi, color pairs and bounds, and setEnv then copies this
	 * context into it. The snapshot shares this context's stack, object table, pen, brush, font,
	 * clip and image, but gets its own copies of the position, window and viewport.
	 */
	public void saveDC() {
        DCEnvironment dc = new DCEnvironment(dpi, changeColor, mfBounds);
        savedDC.push(dc);
        dc.setEnv(this);
    }
    
    /**
     * Multiplies each viewport extent by numerator over denominator in integer math; a zero xd or
     * yd throws ArithmeticException. Example: width 300, xn 2 and xd 3 give 200.
     */
    public void scaleViewportExt(int xd, int xn, int yd, int yn){
        this.viewport.width = this.viewport.width * xn / xd;
        this.viewport.height = this.viewport.height * yn / yd;
    }

    /**
     * Scales the window extent the same way, but a result that truncates to zero leaves that
     * extent unchanged, which keeps the divisions in getWidth and getHeight away from zero.
     * Example: width 3, xn 1 and xd 4 give 0, so 3 stays.
     */
    public void scaleWindowExt(int xd, int xn, int yd, int yn){
        if (window.width * xn / xd != 0) {
            this.window.width = window.width * xn / xd;
        }
        if (window.height * yn / yd != 0) {
            this.window.height = window.height *  yn / yd;
        }
    }

	/**
	 * Delegates to the object in the slot, which updates g2 and this context. An index outside the
	 * table is swallowed, and nothing is selected.
	 */
	public void selectObject(int indx, Graphics2D g2) {
		try {
            this.objects[indx].selectObject(g2 , this);
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

	public void setBKColor(Color color) {
		this.bkColor = color;
		
	}

	public void setBKMode(int mode) {
		this.bkMode = mode;
	}
	
	/**
	 * Also remaps the current text color through the new pairs; the pen color stays as it is.
	 */
	public void setChangeColor(Color[] changeColor) {
        this.changeColor = changeColor;
        this.textColor = changeColor(this.textColor);
    }

    public void setClipRegion(Shape s){
        this.clip = s;
    }

    public void setCurrentBrush(GdiBrush brush){
        this.brush = brush;
    }

	@Override
    public void setCurrentFont(BasicFont font) {
		 // The font passed in must be a GdiFont, or the cast throws ClassCastException.
		 this.font = (GdiFont) font;	
    }

    @Override
    public void setCurrentPen(BasicPen pen) {
    	 // The pen passed in must be a GdiPen, or the cast throws ClassCastException.
    	 this.pen = (GdiPen) pen;
    }
    
    public void setDCStack(Stack<DCEnvironment> savedDC){
        this.savedDC = savedDC;
    }
    
    /**
     * Copies every field from dc except dpi, the color pairs and the metafile bounds. The window
     * and viewport are written field by field into this context's own rectangles, and the text
     * color goes through setTextColor, so this context's pairs remap it.
     */
    public void setEnv(DCEnvironment dc) {
        setDCStack(dc.getDCStack());
        setGdiObjects(dc.getGdiObjects());
        setBKMode(dc.getBKMode());
        setBKColor(dc.getBKColor());
        setTextColor(dc.getTextColor());
        setPolyFillMode(dc.getPolyFillMode());
        setROP2(dc.getROP2());
        setTextAlign(dc.getTextAlign());
        setCurrentPen(dc.getCurrentPen());
        setCurrentBrush(dc.getCurrentBrush());
        setCurrentFont(dc.getCurrentFont());
        // Copies the coordinates into this context's own Point, so the two contexts never share a
        // position object.
        Point current = dc.getCurrentPos();
        Point be = new Point(current.x, current.y);
        moveTo(be.x, be.y);
        setMapMode(dc.getMapMode());
        Rectangle window = dc.getWindow();
        setWindowOrg(window.x, window.y);
        setWindowExt(window.width, window.height);
        Rectangle viewport = dc.getViewport();
        setViewportOrg(viewport.x, viewport.y);
        setViewportExt(viewport.width, viewport.height);
        setClipRegion(dc.getClipRegion());
        setImage(dc.getImage());
    }

    /**
     * Allocates an empty object table of the given size and replaces any previous table.
     */
    public void setGdiObjectCount(int count) {
        objects = new GdiObject[count];
    }

    public void setGdiObjects(GdiObject[] objects) {
        this.objects = objects;
    }

    public void setImage(BufferedImage img) {
        this.image = img;
    }

    public void setMapMode(int mode){
        this.mapMode = mode;
    }
    public void setPolyFillMode(int polyfill){
        this.polyfillMode = polyfill;
    }
    public void setROP2(int rop2) {
        this.rop2 = rop2;
    }
    
	public void setTextAlign(int align) {
		this.textAlign = align;
	}

	/**
	 * Stores the color after remapping it through the color pairs.
	 */
	public void setTextColor(Color color) {
		this.textColor = changeColor(color);
	}

    public void setViewportExt(int maxx, int maxy){
        this.viewport.width = maxx;
        this.viewport.height = maxy;
    }

    public void setViewportOrg(int xorg, int yorg){
        this.viewport.x = xorg;
        this.viewport.y = yorg;
    }

    /**
     * Ignores a zero extent on each axis, so window.width and window.height never become zero.
     */
    public void setWindowExt(int maxx, int maxy){
        if (maxx != 0) {
            this.window.width = maxx;
        }
        if (maxy != 0) {
            this.window.height = maxy;
        }
    }
    public void setWindowOrg(int xorg, int yorg){
        this.window.x = xorg;
        this.window.y = yorg;
    }
	
}
