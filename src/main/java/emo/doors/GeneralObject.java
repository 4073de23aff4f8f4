/*
 * Represents an embedded object on a sheet that carries an optional preview picture, text, a
 * rectangle and raw data, and serializes them after its parent's bytes. The linked jar is tracked
 * by an id that survives saving and a file path that is rebuilt on demand. adjustBeforeSave packs
 * the jar and drops the path, and adjustAfterOpen restores the jar and then resolves the path
 * again. When picture bytes are present, painting decodes them lazily into a cached image and
 * draws it rotated, flipped and scaled; otherwise it draws a gray frame. Most editing and event
 * hooks are empty.
 */
package emo.doors;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.editor.ShapeEditor;
import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Image;
import com.android.java.awt.Toolkit;
import com.android.java.awt.Rectangle;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Point2D;
import emo.commonpg.PGRenderUtils;
import emo.doors.file.FileConstants;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PositionedText;
import emo.doors.file.PrimitiveBytes;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public final class GeneralObject extends AbstractDoorsObject implements ShapeEditor, EditableObject {
    /**
     * Returned by getEditor; within this class it is only ever cleared, by stopEdit.
     */
    private transient View visualComponent;
    /**
     * Image decoded from pictureData on first use by getImage; setPreviewImage and clearContent
     * reset it so the next call decodes again.
     */
    private transient Image img;
    /**
     * Combined scale from the latest paintImage call: caller scale times the current transform
     * scale.
     */
    private transient double wScale;
    private transient double hScale;

    private String jarFileId; // id of the jar file in sheet. Used to recover jar path
    private String jarFilePath;   // path of the jar in file system
    private String[] actionClassName;
    private String[] rightMenuName;

    private int attrType;
    /**
     * Bit set: 0x01 read by isDisplayable, 0x02 picture, 0x04 text, 0x08 read by
     * needAdjustAddress, 0x10 adjusted. It is written to the stream as one int.
     */
    private int flags;
    private String name;
    private byte[] pictureData;
    private String text;
    private float x;
    private float y;
    private float width;
    private float height;
    private byte[] data;
    private int[] refs;
    private int objType;
    private String applicationName;
    private byte[] application;

    /**
     * Returns the cached path if set; otherwise asks FileConstants for a path from the id and, if
     * no jar exists there, falls back to findPicturePath. The result is cached and may still be
     * null.
     */
    private String getJarFile() {
        if (jarFilePath != null) {
            return jarFilePath;
        }

        jarFilePath = FileConstants.getFilePath(jarFileId, jarFilePath);

        if (!FileConstants.jarExists(jarFileId, jarFilePath)) {
            jarFilePath = FileConstants.findPicturePath(jarFileId, jarFilePath);
        }
        return jarFilePath;
    }

    /**
     * Each call builds a fresh URLClassLoader over the single jar, so classes loaded by separate
     * calls do not share a loader.
     */
    private Class loadPluginClass(String className) throws MalformedURLException, ClassNotFoundException {
        if (jarFilePath == null) {
            getJarFile();
        }

        Class clazz = null;

        if (jarFilePath != null) {
            URL jarfile[] = {new File(jarFilePath).toURL()};
            ClassLoader cl = new URLClassLoader(jarfile);
            clazz = cl.loadClass(className);
        }
        // Reached when no jar path could be resolved, so callers see ClassNotFoundException rather
        // than a null class.
        if (clazz == null) {
            throw new ClassNotFoundException(className);
        }
        return clazz;
    }

    /**
     * Sets or clears bit 0x02, the bit that hasPicture tests.
     */
    private void setHasPicture(boolean hasPicture) {
        flags = (hasPicture) ? flags | 0x02 : flags & ~0x02;
    }

    /**
     * Sets or clears bit 0x04, the bit that hasText tests.
     */
    private void setHasText(boolean hasText) {
        flags = (hasText) ? flags | 0x4 : flags & ~0x4;
    }

    @Override
    public void adjustAfterOpen(DoorsSheet sheet, int offset, int itemNum) {
        // The order matters: the jar is restored from its id first, then registered with the
        // sheet, and only then is the path resolved and cached.
        FileConstants.restoreJar(jarFileId, jarFilePath);
        FileConstants.use(jarFileId, sheet);
        getJarFile();
    }

    @Override
    public void adjustBeforeSave(DoorsSheet sheet, int offset, int itemNum) {
        // Stores the id returned by packing. The path is cleared so the next getJarFile rebuilds
        // it from that id.
        jarFileId = FileConstants.packJar(jarFileId, getJarFile(), false, sheet);
        jarFilePath = null;
    }

    /**
     * 格式改变
     */
    public void applyFormat(int attrType) {
    }

    @Override
    public void beginEdit(ViewGroup parent, float x, float y, float width, float height,
                              double scale, float rotate) {
    }

    @Override
    public boolean canEdit() {
        // Editable only once an application name has been set through setApplicationName.
        return applicationName != null;
    }

    public void clearContent() {
        img = null;
    }

    @Override
    public DoorsAttribute clone(DoorsSheet source, int index, DoorsSheet dest, int count, int options) {
        // The parent may decline to copy and return null, which is passed on unchanged.
        GeneralObject copy = (GeneralObject) super.clone(source, index, dest, count, options);
        if (copy == null) return null;
        copy.objType = objType;
        copy.attrType = attrType;
        copy.name = name; // Strings are immutable
        copy.flags = flags;
        copy.x = x;
        copy.y = y;
        copy.width = width;
        copy.height = height;
        copy.text = text;
        copy.wScale = wScale;
        copy.hScale = hScale;
        // The decoded image is shared with the copy, while the picture and data arrays below are
        // duplicated.
        copy.img = img;
        if (pictureData != null) {
            copy.pictureData = pictureData.clone();
        }
        if (data != null) {
            copy.data = data.clone();
        }
        // refs are only cloned when the change mode flag is 3
        if (getFlag(options) == 3) {
            if (refs != null)
                copy.refs = refs.clone();
        } else {
            // In every other mode the copy drops any references it received from the parent clone.
            copy.refs = null;
        }
        return copy;
    }

    @Override
    public Object clone() {
        return super.clone();
    }

    public void dispatchEvent(MotionEvent e, View parent, float sx, float sy, float width, float height,
                              double scale, float rotate, float zoom) {
    }

    @Override
    public void dispose() {
        pictureData = null;
        refs = null;
        data = null;
        name = null;
        text = null;
        img = null;
    }

    public void doAction(int option) {
    }

    public boolean doubleClicked() {
        return false;
    }

    @Override
    public void fireAttrChange(int aType) {
    }

    @Override
    public int getAttrType() {
        return attrType;
    }

    @Override
    public byte[] getBytes(DoorsSheet sheet, int options) {
        GrowableBytes growable = new GrowableBytes();
        // Packs the jar before the parent writes, so the saved id is current. adjustAfterSave runs
        // at the end, once everything is written.
        adjustBeforeSave(sheet, -1, -1);
        byte[] savedParent = super.getBytes(sheet, options);
        if (savedParent != null) growable.appendBytes(savedParent);
        // Write this object's own data after the parent's.
        growable.reserve(4);
        // reserve grows the buffer by 4, so size - 4 is the start of the slot just added.
        PrimitiveBytes.writeInt(growable.buffer, growable.size - 4, objType);
        growable.reserve(4);
        PrimitiveBytes.writeInt(growable.buffer, growable.size - 4, attrType);
        // Variable-length parts such as name, picture, text, refs and data are written only when
        // non-null, and no marker is left when one is absent.
        if (name != null) growable.appendBytes(PrimitiveBytes.toUtf16Bytes(name));
        growable.reserve(4);
        PrimitiveBytes.writeInt(growable.buffer, growable.size - 4, flags);
        growable.reserve(4);
        // Floats are stored as their raw IEEE bit patterns; for example, 1.0f is written as
        // 0x3F800000.
        PrimitiveBytes.writeInt(growable.buffer, growable.size - 4, Float.floatToIntBits(x));
        growable.reserve(4);
        PrimitiveBytes.writeInt(growable.buffer, growable.size - 4, Float.floatToIntBits(y));
        growable.reserve(4);
        PrimitiveBytes.writeInt(growable.buffer, growable.size - 4, Float.floatToIntBits(width));
        growable.reserve(4);
        PrimitiveBytes.writeInt(growable.buffer, growable.size - 4, Float.floatToIntBits(height));
        if (pictureData != null) growable.appendBytes(PrimitiveBytes.copyBytes(pictureData));
        if (text != null) growable.appendBytes(PrimitiveBytes.toUtf16Bytes(text));
        if (refs != null) growable.appendBytes(PrimitiveBytes.toIntBytes(refs));
        if (data != null) growable.appendBytes(PrimitiveBytes.copyBytes(data));
        adjustAfterSave(sheet, -1, -1);
        return growable.toByteArray();
    }

    @Override
    public int getClickMode() {
        return 2;
    }

    @Override
    public int getContentType() {
        return 0x1d;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public int getDoorsObjectType() {
        return 36865;
    }

    @Override
    public View getEditor() {
        return visualComponent;
    }

    @Override
    public Point2D getEditorOffset() {
        return new Point2D.Float(0.0F, 0.0F);
    }

    public float getHeight() {
        return height;
    }

    public Image getImage() {
        // Decodes at most once per set of picture bytes. Without picture bytes it returns whatever
        // is cached, which may be null.
        if (pictureData != null && img == null) {
            img = Toolkit.getDefault().createImage(pictureData, 0, pictureData.length);
        }
        return img;
    }

    @Override
    public int getInternalType() {
        return 36865;
    }

    public String getName() {
        return name;
    }

    public int getObjType() {
        return objType;
    }

    public byte[] getPictureData() {
        return pictureData;
    }

    /**
     * Returns null for a missing or empty list; otherwise it indexes directly, so index must be
     * within range.
     */
    public String getRightMenuName(int index) {
        if (rightMenuName == null) {
            return null;
        } else if (rightMenuName.length == 0) {
            return null;
        }
        return rightMenuName[index];
    }

    /**
     * Returns -1 when no list has been set, which is distinct from 0 for an empty list.
     */
    public int getRightMenuNum() {
        if (rightMenuName == null) {
            return -1;
        }
        return rightMenuName.length;
    }

    public int getRowLink() {
        // The row link is kept in the inherited others store under key 16371 rather than in a
        // field.
        return AttrUtil.getInt(others, 16371);
    }

    @Override
    public Object getSolidObject() {
        return null;
    }

    public String getText() {
        return text;
    }

    public float getWidth() {
        return width;
    }

    @Override
    public boolean hasContent() {
        return true;
    }

    public boolean hasPicture() {
        return (flags & 0x02) != 0;
    }

    public boolean hasText() {
        return (flags & 0x04) != 0;
    }

    public boolean isAdjusted() {
        return (flags & 0x10) != 0;
    }

    public boolean isDisplayable() {
        return (flags & 0x01) != 0;
    }

    @Override
    public boolean isEditing() {
        return false;
    }

    public boolean needAdjustAddress() {
        return (flags & 0x8) != 0;
    }

    /**
     * Draws only when picture bytes exist, truncating the float rectangle to ints before calling
     * paintImage.
     */
    public void paint(Graphics g, float x, float y, float width, float height, float amplify, int flipState, float scaleX,
                      float scaleY, boolean view, int curMode) {
        if (pictureData != null) {
            paintImage(g, (int) x, (int) y, (int) width, (int) height, amplify, flipState, scaleX, scaleY, view, curMode);
        }
    }

    @Override
    public void paint(Graphics g, float x, float y, float width, float height, float amplify, int flipState, float scaleX,
                      float scaleY, boolean view, int curMode, boolean selected) {
        if (pictureData != null) {
            paintImage(g, (int) x, (int) y, (int) width, (int) height, amplify, flipState, scaleX, scaleY, view, curMode);
        }
    }

    /**
     * amplify is a rotation in degrees about the scaled centre, and type 3 draws an inverted copy.
     * For example, amplify 90 rotates by PI/2 around (scaleX*(x+w/2), scaleY*(y+h/2)).
     */
    public void paintImage(Graphics g, int x, int y, int width, int height, float amplify, int flipState, float scaleX, float scaleY, boolean isInstant, int type) {
        Graphics2D g2D = (Graphics2D) g;
        // Nothing is drawn, not even the placeholder frame, while a thumbnail is being generated.
        if (PGRenderUtils.isGeneratingThumbnail()) {
            return;
        }
        AffineTransform oldTrans = g2D.getTransform();
        double scalex = oldTrans.getScaleX();
        double scaley = oldTrans.getScaleY();
        // A zero transform scale is treated as 1. For example, scaleX 2 with transform scale 1.5
        // stores wScale 3, and with transform scale 0 it stores 2.
        setWHScale(scaleX * (scalex == 0 ? 1d : scalex), scaleY * (scaley == 0 ? 1d : scaley));
        // The transform is captured before any rotate or flip, so the restore below undoes both.
        oldTrans = g2D.getTransform();
        Image img = getImage();
        if (img != null && type == 3)
            img = PGRenderUtils.invertImage(img);
        if ((img != null) && (img.getWidth(null) > 0) && (img.getHeight(null) > 0)) {
            double cenX = scaleX * (x + width / 2);
            double cenY = scaleY * (y + height / 2);
            if (amplify != 0) {
                g2D.rotate(Math.PI * amplify / 180.0, cenX, cenY);
            }
            RenderingHints hints = g2D.getRenderingHints();
            // The extra rendering hint is applied only when the unscaled area is at least 14400;
            // for example, 120x120 qualifies but 119x121 does not.
            boolean hintChanged = width * height >= 120 * 120;
            if (hintChanged) {
                g2D.setRenderingHint(RenderingHints.KEY_HINT, RenderingHints.VALUE_HINT);
            }

            // flip state 0 mirrors horizontally, 1 vertically, 2 both
            int flipX = ((flipState == 0) || (flipState == 2)) ? -1 : 1;
            int flipY = ((flipState == 1) || (flipState == 2)) ? -1 : 1;
            // Translating to the centre, scaling by -1 and translating back mirrors about the
            // centre, so the image stays in place.
            if ((flipX != 1) || (flipY != 1)) {
                g2D.translate(cenX, cenY);
                g2D.scale(flipX, flipY);
                g2D.translate(-cenX, -cenY);
            }

            Rectangle r = new Rectangle();
            // Rectangle keeps integer coordinates, so the scaled frame is rounded to ints before
            // drawing.
            r.setFrame(scaleX * x, scaleY * y, scaleX * width, scaleY * height);
            g2D.drawImage(img, r.x, r.y, r.width, r.height, null);

            // Hints and transform are restored so the caller's graphics state is unchanged after
            // drawing.
            g2D.setRenderingHints(hints);
            g2D.setTransform(oldTrans);
        } else {
            // Fallback when there is no picture or the decoded image has no positive size: a
            // sunken gray frame over the scaled rectangle.
            g2D.setColor(Color.gray);
            g2D.draw3DRect((int) (scaleX * x), (int) (scaleY * y),
                    (int) (scaleX * width), (int) (scaleY * height), false);
        }
    }

    @Override
    public void resetSize(float width, float height) {
    }

    @Override
    public void resetSize(float width, float height, float angle, float flipState, double rotation) {

    }

    public void setAdjusted(boolean adjusted) {
        flags = (adjusted) ? (flags | 0x10) : (flags & ~0x10);
    }

    public void setApplication(byte[] application) {
        this.application = application;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setDisplayClassName(String displayClassName) {
    }

    public void setEditorClassName(String editClassName) {
    }

    public void setPlayerClassName(String playClassName) {
    }

    /**
     * Replacing the bytes clears the cached image and keeps the picture flag in step with whether
     * data is null.
     */
    public void setPreviewImage(byte[] data) {
        pictureData = data;
        img = null;
        setHasPicture(data != null);
    }

    public void setRowLink(int row) {
        others = AttrUtil.setInt(others, 16371, row, false);
    }

    @Override
    public void setSolidObject(Object o) {
    }

    /**
     * The text flag follows nullness, so an empty string still counts as having text.
     */
    public void setText(String text) {
        this.text = text;
        setHasText(text != null);
    }

    public void setWHScale(double wScale, double hScale) {
        this.wScale = wScale;
        this.hScale = hScale;
    }

    @Override
    public void stopEdit(ViewGroup parent) {
        visualComponent = null;
    }

    @Override
    public void unwrap(PositionedText positionedObject) {
        // Copies the text and rectangle out; attrType and the other fields are not transferred.
        positionedObject.setText(text);
        positionedObject.setX(x);
        positionedObject.setY(y);
        positionedObject.setWidth(width);
        positionedObject.setHeight(height);
    }

    public void wrap(PositionedText positionedObject) {
        // The reverse of unwrap: it reads the same five values and leaves attrType untouched.
        text = positionedObject.getText();
        x = positionedObject.getX();
        y = positionedObject.getY();
        width = positionedObject.getWidth();
        height = positionedObject.getHeight();
    }
}
