/*
 * Converts AWT-style shapes, glyphs and paints into Android Path, Shader and Paint objects and
 * draws them on a Canvas. Text becomes one Path per character, with a font chosen for each
 * character, and shapes are walked segment by segment into Paths. The stroke and fill helpers set
 * style, anti-alias, color, alpha and shader on the caller's Paint, draw, and then put back the
 * values they changed. Gradient paints go through buildGradientShader, which can mirror the color
 * run and turn segment lengths into stop positions before createLinearGradient picks the axis.
 * State is shared across calls: fillPath resets and reuses the static matrix, and
 * renderShapeBitmap reuses one lookup key against a static bitmap cache.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;

import app.chart.render.RadialPaint;

import com.android.java.awt.Color;
import com.android.java.awt.BasicStroke;
import com.android.java.awt.Font;
import com.android.java.awt.GradientPaint;
import com.android.java.awt.Graphics;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.PathIterator;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.image.BufferedImage;
import com.android.java.awt.TexturePaint;

import emo.commonkit.ChartUtils;
import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.commonkit.Units;
import emo.commonkit.font.DefaultFontName;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtil;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.i18n.BidiUtils;
import emo.commonobj.pg.ColorScheme;
import emo.dialog.texture.GradientContext2010;
import emo.dialog.texture.TextureGradientPaint;
import emo.doors.SharedAttrLib;
import emo.ebeans.Theme;
import emo.main.MainApp;
import emo.main.MainTool;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.harmony.misc.HashCode;

/**
 * Holds only static helpers and static shared state, so no instance is needed.
 */
public class ShapeRenderer {

    /**
     * Returns one Path per character of the reordered and filtered text, each built at origin
     * (0,0), so the caller places them. It also appends the characters actually drawn, after
     * mapping or masking, to charsList, which must not be null. Each character gets its own Paint
     * from createTextPaint, with the font decided by the branches below.
     */
    public static Path[] textToPaths(com.android.java.awt.font.FontRenderContext fontRenderContext, String s, Font font,
            boolean changeFontName, ArrayList<char[]> charsList) {
        char[] texts = s.toCharArray();
        // Bidi reordering runs only when BidiUtils reports it is needed. The direction argument is
        // 0 for right-to-left text and -2 otherwise, as given by BidiRunCache.
        if (BidiUtils.requiresBidi(texts)) {
            FontUtil.normalizeChars(texts, 0, texts.length, 0);
            BidiUtils.changeLogicalToVisualText(texts,
                    emo.simpletext.model.BidiRunCache.isRightToLeft(texts) ? 0 : -2, 0);
        }
        s = String.valueOf(texts);
        if (s.indexOf('\uFFFF') >= 0) {
            texts = s.replaceAll(String.valueOf('\uFFFF'), "").toCharArray();
        }
        int count = texts.length;
        Path[] paths = new Path[count];
        String fontName = font.getFamily();
        int fontStyle = font.getStyle();
        // Fallback fonts are looked up by this scaled size, while createTextPaint sizes the Paint
        // from font.getSize() directly.
        float size = font.getSize() / Units.pointScale;
        // Single-character buffer reused for every glyph; whatever it holds after the branches is
        // recorded in newTexts.
        char[] charArr = new char[1];
        char[] newTexts = new char[count];
        int fontNameHash = fontName.hashCode();
        for (int i = 0; i < count; i++) {
            char ic;
            // The mapped character is used only when the caller allows font changes and the family
            // is a fallback family; the unmapped texts[i] still drives the fallback classification
            // further down.
            if (changeFontName && FontFileParseKit.isFallbackFamily(fontName)) {
                ic = FontUtil.mapChar(texts[i]);
            } else
                ic = texts[i];
            // Fonts with the sign bit move printable Latin-1 codes into a higher range by adding
            // 0xF000, for example '!' (0x21) becomes 0xF021. Space and codes above 255 skip this
            // branch.
            if (FontFileParseKit.hasSignBit(fontName) && ic > ' ' && ic <= 255) {
                charArr[0] = (char) (ic + 0xF000);
                paths[i] = new Path();
                createTextPaint(font).getTextPath(charArr, 0, 1, 0, 0, paths[i]);
            } else {
                // A wide fallback character the font cannot show keeps only its low byte, for
                // example 0xFF21 & 0x00FF gives 0x21.
                if (FontUtil.isWideFallbackChar(ic) && !FontFileParseKit.canDisplay(fontName, fontStyle, ic))
                    ic &= 0x00ff;
                charArr[0] = ic;
                // When the family name hash equals this constant, the font's own glyph is never
                // used and the last fallback branch keeps fontName itself.
                if (fontNameHash != 2046749032 && FontFileParseKit.canDisplay(fontName, fontStyle, ic)) {
                    Font f;
                    // With font changes allowed, Asian non-Latin characters go through makeItalic,
                    // which only alters fonts that are already italic.
                    if (changeFontName && FontUtil.isAsianChar(ic, false) && !FontUtil.isLatinChar(ic))
                        f = makeItalic(font, fontName, fontStyle, size);
                    else
                        f = font;
                    paths[i] = new Path();
                    createTextPaint(f).getTextPath(charArr, 0, 1, 0, 0, paths[i]);
                } else {
                    Font fontDest;
                    // The fallback branches test texts[i], the character before mapping or
                    // masking, while the glyph drawn is still charArr[0].
                    if (FontUtil.isEudcChar(texts[i])) {
                        fontDest = FontCache.getFontBySize("EUDC", fontStyle, size);
                    } else if (FontUtil.isAsianChar(texts[i], false)) {
                        // The first theme family is used when it can display the character in
                        // plain style; otherwise "Dialog" is used. The fallback font keeps the
                        // requested style.
                        String[] fontNames = Theme.fontFamilies;
                        String name = FontFileParseKit.canDisplay(fontNames[0], 0,
                                texts[i]) ? fontNames[0] : "Dialog";
                        Font f = FontCache.getFontBySize(name, fontStyle, size);
                        fontDest = changeFontName && !FontUtil.isLatinChar(texts[i]) ? makeItalic(f, fontNames[0], fontStyle,
                                size) : f;
                    } else {
                        // Other characters use the CJK default font, "Lucida Sans" for symbols, or
                        // the third theme family, unless the hash check above keeps fontName.
                        fontDest = FontCache.getFontBySize(fontNameHash != 2046749032
                                        ? (FontUtil.isCjkChar(texts[i]) ? DefaultFontName.CJK_FONT
                                        : (FontUtil.isSymbolChar(texts[i]) ? "Lucida Sans" : Theme.fontFamilies[2])) : fontName,
                                fontStyle, size);
                    }
                    paths[i] = new Path();
                    createTextPaint(fontDest).getTextPath(charArr, 0, 1, 0, 0, paths[i]);
                }
            }
            newTexts[i] = charArr[0];
        }
        charsList.add(newTexts);
        return paths;
    }

    /**
     * Copies each segment of the shape's path iterator, untransformed, onto an Android Path one to
     * one. Only a GeneralPath passes its winding rule: rule 0 (AWT even-odd) maps to EVEN_ODD and
     * any other value to WINDING. Other shapes keep the Path's default fill type.
     */
    public static Path shapeToPath(Shape shape) {
        Path path = new Path();
        if (shape instanceof GeneralPath) {
            path.setFillType(((GeneralPath) shape).getWindingRule() == 0 ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
        }
        int type;
        PathIterator pathiterator = shape.getPathIterator(null);
        // Six floats cover the largest segment, a cubic with three points; quad segments read four
        // and line or move segments read two.
        float[] coords = new float[6];
        while (!pathiterator.isDone()) {
            type = pathiterator.currentSegment(coords);
            switch (type) {
                case PathIterator.SEG_MOVETO:
                    path.moveTo(coords[0], coords[1]);
                    break;
                case PathIterator.SEG_LINETO:
                    path.lineTo(coords[0], coords[1]);
                    break;
                case PathIterator.SEG_CLOSE:
                    path.close();
                    break;
                case PathIterator.SEG_QUADTO:
                    path.quadTo(coords[0], coords[1], coords[2], coords[3]);
                    break;
                case PathIterator.SEG_CUBICTO:
                    path.cubicTo(coords[0],coords[1], coords[2],coords[3], coords[4],coords[5]);
                    break;
            }
            pathiterator.next();
        }
        return path;
    }

    /**
     * Drops every cached bitmap made by renderShapeBitmap; they are rebuilt on the next request.
     */
    public static void clearCache() {
        if (bitmapCache != null)
            bitmapCache.clear();
    }

    /**
     * Draws the outline of shape with the AWT paint mapped onto p. Does nothing when canvas, p or
     * paint is null. Colors, textures and TextureGradientPaint get their own setup; any other
     * paint type draws with p's current color and shader. Afterwards style, anti-alias and shader
     * are restored, and color is restored only for Color paints.
     */
    public static void strokePath(Path shape, Canvas canvas, Paint p, com.android.java.awt.Paint paint) {
        if (canvas == null || p == null || paint == null)
            return;
        Paint.Style style = p.getStyle();
        p.setStyle(Paint.Style.STROKE);
        boolean isAntiAlias = p.isAntiAlias();
        if (!isAntiAlias)
            p.setAntiAlias(true);
        Shader shader = p.getShader();
        boolean isColor = paint instanceof Color;
        int oldAlpha, color = -1;
        if (isColor) {
            color = p.getColor();
            oldAlpha = p.getAlpha();
            // setColor also overwrites alpha, so the saved alpha is written back. A Color's own
            // alpha is therefore not applied when stroking, unlike in fillPath.
            p.setColor(((Color) paint).getRGB());
            p.setShader(null);
            p.setAlpha(oldAlpha);
        } else if (paint instanceof TexturePaint) {
            BufferedImage image = ((TexturePaint) paint).getImage();
            if (image != null) {
                oldAlpha=p.getAlpha();
                // The texture image is turned into a bitmap and tiled; with a null image p keeps
                // its current shader.
                p.setShader(FontCache.createTiledShader(image.toBitmap()));
                p.setAlpha(oldAlpha);
            }
        } else if (paint instanceof emo.dialog.texture.TextureGradientPaint) {
            p.setShader(GradientContext2010.getShader((emo.dialog.texture.TextureGradientPaint) paint));
        }
        canvas.drawPath(shape, p);

        if (isColor)
            p.setColor(color);

        p.setShader(shader);
        if (!isAntiAlias)
            p.setAntiAlias(isAntiAlias);
        p.setStyle(style);
    }

    /**
     * Builds a closed four-corner path starting at (x,y) and delegates to strokePath, so the same
     * null checks and paint handling apply.
     */
    public static void strokeRect(float x, float y, float width, float height, Canvas canvas, Paint p, com.android.java.awt.Paint paint) {
        Path shape = new Path();
        shape.moveTo(x, y);
        shape.lineTo(x + width, y);
        shape.lineTo(x + width, y + height);
        shape.lineTo(x, y + height);
        shape.close();
        strokePath(shape, canvas, p, paint);
    }

    /**
     * Rotates the canvas by rotateAngle degrees about Point, strokes the path, then restores the
     * canvas. The line paint is available only from GraphicsContext; for the other context type a
     * new default Paint is used. Nothing is drawn when no canvas can be found.
     */
    public static void strokePathRotated(Path path, float rotateAngle, Point2D Point, Graphics graphics, com.android.java.awt.Paint paint) {
        Canvas canvas = null;
        Paint p = null;
        if (graphics instanceof GraphicsContext) {
            canvas = ((GraphicsContext) graphics).getCanvas();
            p = ((GraphicsContext) graphics).getLineAndroidPaint();
        } else if (graphics instanceof com.android.java.awt.GraphicsContext) {
            canvas = ((com.android.java.awt.GraphicsContext) graphics).getCanvas();
        }
        if (canvas == null)
            return;
        if (p == null)
            p = new Paint();
        canvas.save();
        canvas.rotate(rotateAngle, (float) Point.getX(), (float) Point.getY());
        strokePath(path, canvas, p, paint);
        canvas.restore();
    }

    /**
     * Fills shape using the AWT paint. shapeHelp gives the bounds that textures and gradients are
     * mapped into; when it is null, most branches use the path's computed bounds instead. Returns
     * without drawing when canvas, p or paint is null. On the normal path it restores style,
     * anti-alias, shader and alpha, and restores color for Color paints. Early returns restore
     * only what the branch changed.
     */
    public static void fillPath(Path shape, com.android.java.awt.geom.Rectangle2D shapeHelp, Canvas canvas, Paint p, com.android.java.awt.Paint paint, Graphics graphics) {
        if (canvas == null|| p == null || paint == null)
            return;
        Paint.Style style = p.getStyle();
        p.setStyle(Paint.Style.FILL);
        boolean isAntiAlias = p.isAntiAlias();
        p.setAntiAlias(true);
        int color = -1;
        int alpha = p.getAlpha();
        Shader shader = null;
        boolean isColor = paint instanceof Color;
        if (isColor) {
            color = p.getColor();
            shader = p.getShader();
            p.setColor(((Color) paint).getRGB());
            p.setShader(null);
            // A fully opaque Color keeps the paint's current alpha, while a translucent one
            // supplies its own. For example, Color alpha 128 gives 128, and Color alpha 255 with
            // paint alpha 100 gives 100.
            p.setAlpha(((Color) paint).getAlpha() == 255 ? alpha : ((Color) paint).getAlpha());
        } else if (paint instanceof TexturePaint) {

            color = -1;
            int mode = ((TexturePaint) paint).getOption();
            BufferedImage image = ((TexturePaint) paint).getImage();
            Bitmap bitmap = ((TexturePaint) paint).getBitmap();
            // With no usable cached bitmap, the path is first filled white, with the saved alpha
            // re-applied because setColor resets it. The texture's image is then converted. If
            // that still yields nothing, the method returns with only the white fill drawn.
            if (bitmap == null || bitmap.isRecycled()) {
                color = p.getColor();
                Shader shader2 = p.getShader();
                p.setColor(ColorUtil.rgbColor(255, 255, 255).getRGB());
                p.setShader(null);
                p.setAlpha(alpha);
                canvas.drawPath(shape, p);
                p.setColor(color);
                p.setShader(shader2);
                bitmap = image.toBitmap();
            }
            if (bitmap == null || bitmap.isRecycled()) {
                p.setAntiAlias(isAntiAlias);
                p.setStyle(style);
                return;
            }
            shader = p.getShader();
            // Option 0 tiles the bitmap at its own size. Options 1 and 2 place a single copy of it
            // into the bounds rectangle.
            if(mode == 0){
                p.setShader(FontCache.createTiledShader(bitmap));
            }else {
                RectF rectF = new RectF();
                if (shapeHelp != null) {
                    rectF.set((float) shapeHelp.getX(), (float) shapeHelp.getY(), (float) shapeHelp.getX() + (float) shapeHelp.getWidth(), (float) shapeHelp.getY() + (float) shapeHelp.getHeight());
                } else {
                    shape.computeBounds(rectF, false);
                }
                // Option 2 first grows the rectangle to the image's aspect ratio via
                // fitRectToImage, which changes rectF in place.
                if (mode == 2) {
                    fitRectToImage(rectF, image);
                }
                float scaleX = rectF.width() / bitmap.getWidth();
                float scaleY = rectF.height() / bitmap.getHeight();
                // The bitmap is shrunk only when both scales are below 1. For example, a 200x100
                // rectangle with a 400x400 bitmap gives scales 0.5 and 0.25, and the bitmap
                // becomes 200x100. The scales are then recomputed against the new size.
                if (scaleX < 1 && scaleY < 1) {
                    Matrix matrix1 = new Matrix();
                    matrix1.setScale(scaleX, scaleY);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix1, true);
                }
                int pw = bitmap.getWidth();
                int ph = bitmap.getHeight();

                Shader shader2 = FontCache.createTiledShader(bitmap);
                matrix.reset();
                scaleX = rectF.width() / pw;
                scaleY = rectF.height() / ph;
                // The scale is applied about the bitmap center and the translation then moves that
                // center onto the rectangle center. For example, a 300x150 rectangle at (0,0) with
                // a 100x50 bitmap scales by 3 about (50,25), then translates by (100,50), so
                // corner (0,0) stays at (0,0) and (100,50) lands on (300,150). Option 1 skips the
                // scale and centers the bitmap at its own size.
                if (mode != 1)
                    matrix.setScale(scaleX, scaleY, (float) (pw / 2), (float) (ph / 2));
                float px = rectF.centerX() - pw/2;
                float py = rectF.centerY() - ph/2;

                matrix.postTranslate(px, py);

                shader2.setLocalMatrix(matrix);
                p.setShader(shader2);
                // The texture's alpha replaces the paint's alpha for this draw; the saved alpha is
                // written back at the end.
                p.setAlpha(((TexturePaint) paint).getAlpha());
            }
        } else if (paint instanceof GradientPaint) {
            GradientPaint gradientPaint = (GradientPaint) paint;
            // A plain GradientPaint needs explicit bounds; with shapeHelp null nothing is drawn.
            if (shapeHelp == null) {
                p.setAntiAlias(isAntiAlias);
                p.setStyle(style);
                return;
            }
            shader = p.getShader();
            // Two colors with the single segment length 1 become stops {0,1} in
            // buildGradientShader. Direction 0 makes the gradient run from top to bottom of the
            // bounds.
            Color[] colors = new Color[]{gradientPaint.getStartColor(), gradientPaint.getEndColor()};
            float[] fractions = new float[]{1.f};
            p.setShader(buildGradientShader(colors, fractions, 0, 0,
                    (float) shapeHelp.getX(), (float) shapeHelp.getY(), (float) shapeHelp.getWidth(), (float) shapeHelp.getHeight()));
        } else if (paint instanceof emo.dialog.texture.NormalizedGradientPaint) {
            shader = p.getShader();
            emo.dialog.texture.NormalizedGradientPaint gradientPaint = (emo.dialog.texture.NormalizedGradientPaint) paint;
            // The cycle value acts as the gradient direction: 4 selects the two-triangle edge
            // fill, and other values go to createGradientShader, which maps anything outside 0..5
            // to 0.
            int type = gradientPaint.getCycle();

            if (type == 4) { // 2 对角两边渐变
                float x, y, w, h;
                if (shapeHelp != null) {
                    x = (float) shapeHelp.getX();
                    y = (float) shapeHelp.getY();
                    w = (float) shapeHelp.getWidth();
                    h = (float) shapeHelp.getHeight();
                } else {
                    RectF rectF = new RectF();
                    shape.computeBounds(rectF, false);
                    x = rectF.left;
                    y = rectF.top;
                    w = rectF.width();
                    h = rectF.height();
                }

                canvas.save();
                // The clip keeps the two triangles drawn by fillEdgeGradient inside the shape.
                // save and restore undo the clip before the shader is put back.
                canvas.clipPath(shape, Region.Op.INTERSECT);
                ShapeRenderer.fillEdgeGradient(x, y, w, h, canvas, p, paint, gradientPaint);
                canvas.restore();
                p.setShader(shader);
                p.setAntiAlias(isAntiAlias);
                p.setStyle(style);
                return;
            }

            if (shapeHelp == null) {
                RectF rectF = new RectF();
                shape.computeBounds(rectF, false);
                shapeHelp = new Rectangle2D.Float(rectF.left, rectF.top, rectF.width(), rectF.height());
            }

            p.setShader(ShapeRenderer.createGradientShaderForBounds(gradientPaint, type, shapeHelp));

            // With a GraphicsContext, the path is first drawn into an offscreen bitmap the size of
            // the bounds, shifted so the bounds origin is at (0,0). It is then drawn back at that
            // origin with the static matrix and recycled. Bounds with zero or negative width or
            // height return without drawing.
            if (graphics != null && graphics instanceof GraphicsContext) {
                int width = Math.max(1, (int) shapeHelp.getWidth());
                int height = Math.max(1, (int) shapeHelp.getHeight());
                if(shapeHelp.getWidth() <= 0.0 || shapeHelp.getHeight() <= 0.0){
                    p.setShader(shader);
                    p.setAntiAlias(isAntiAlias);
                    p.setStyle(style);
                    return;
                }
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                c.translate(-(float) (shapeHelp.getCenterX() - shapeHelp.getWidth() / 2), -(float) (shapeHelp.getCenterY() - shapeHelp.getHeight() / 2));
                c.drawPath(shape, p);
                matrix.reset();
                matrix.postTranslate((float) (shapeHelp.getCenterX() - shapeHelp.getWidth() / 2), (float) (shapeHelp.getCenterY() - shapeHelp.getHeight() / 2));
                canvas.drawBitmap(bitmap, matrix, new Paint(Paint.ANTI_ALIAS_FLAG));
                p.setShader(shader);
                p.setAntiAlias(isAntiAlias);
                p.setStyle(style);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                return;
            }

        } else if (paint instanceof TextureGradientPaint) {
            shader = p.getShader();
            p.setShader(GradientContext2010.getShader((TextureGradientPaint) paint));
        } else if (paint instanceof RadialPaint) {
            shader = p.getShader();
            p.setShader(RadialPaint.createShader((RadialPaint) paint));
        }
        // Shared final draw for colors, textures, GradientPaint, TextureGradientPaint, RadialPaint
        // and the non-offscreen gradient case, followed by restoring the saved paint state.
        canvas.drawPath(shape, p);
        if (isColor)
            p.setColor(color);
        p.setShader(shader);
        p.setAlpha(alpha);
        p.setAntiAlias(isAntiAlias);
        p.setStyle(style);
    }

    /**
     * Builds a closed rectangle path and fills it with no explicit bounds, so textures and
     * gradients use the path's computed bounds. A plain GradientPaint draws nothing through this
     * route.
     */
    public static void fillRect(float x, float y, float width, float height, Canvas canvas, Paint p, com.android.java.awt.Paint paint, Graphics graGraphics) {
        Path shape = new Path();
        shape.moveTo(x, y);
        shape.lineTo(x + width, y);
        shape.lineTo(x + width, y + height);
        shape.lineTo(x, y + height);
        shape.close();
        fillPath(shape, null, canvas, p, paint, graGraphics);
    }

    /**
     * graphics must be a Graphics2D, since its transform is read unconditionally. Point is read
     * only when rotateAngle is not zero. graphics is passed on to fillPath, so
     * NormalizedGradientPaint fills can use the offscreen bitmap route.
     */
    public static void fillPathRotated(Path path, float rotateAngle, Point2D Point, Graphics graphics, com.android.java.awt.Paint paint) {
        Canvas canvas = null;
        Paint p = null;
        if (graphics instanceof GraphicsContext) {
            canvas = ((GraphicsContext) graphics).getCanvas();
            p = ((GraphicsContext) graphics).getShadingPaint();
        } else if (graphics instanceof com.android.java.awt.GraphicsContext) {
            canvas = ((com.android.java.awt.GraphicsContext) graphics).getCanvas();
        }
        if (canvas == null)
            return;
        if (p == null)
            p = new Paint();
        canvas.save();
        // the canvas of either graphics has none of its transform: the caller's translate and scale are put on it
        AffineTransform at = ((com.android.java.awt.Graphics2D) graphics).getTransform();
        Matrix m = new Matrix();
        // Matrix.setValues takes the 3x3 matrix row by row, so the AffineTransform's scale, shear
        // and translate terms go into their matching cells with the last row 0, 0, 1.
        m.setValues(new float[] {(float) at.getScaleX(), (float) at.getShearX(), (float) at.getTranslateX(),
                (float) at.getShearY(), (float) at.getScaleY(), (float) at.getTranslateY(), 0, 0, 1});
        canvas.concat(m);
        if (rotateAngle != 0)
            canvas.rotate(rotateAngle, (float) Point.getX(), (float) Point.getY());
        fillPath(path, null, canvas, p, paint, graphics);
        canvas.restore();
    }

    /**
     * Splits the box along one diagonal into two triangles and fills each with its own linear
     * gradient. The first triangle always uses direction 0, running top to bottom, and the second
     * uses direction 1, running left to right. The gradient type chooses which diagonal splits the
     * box and the cycle values passed. For type 0, path0 is the lower-left triangle and path2 the
     * upper-right one.
     */
    private static void fillEdgeGradient(float x, float y, float w, float h, Canvas canvas, Paint p, com.android.java.awt.Paint paint, emo.dialog.texture.NormalizedGradientPaint gradientPaint) {
        int type = gradientPaint.getGradientType();
        Path path0 = new Path();// 左右形状
        Path path2 = new Path();// 上下形状
        if (type == 0) {// 自上而下，两边自下而上
            path0.moveTo(x, y);
            path0.lineTo(x, y + h);
            path0.lineTo(x + w, y + h);
            path0.close();

            path2.moveTo(x, y);
            path2.lineTo(x + w, y);
            path2.lineTo(x + w, y + h);
        } else if (type == 1) { //自下而上，两边自上而下
            path0.moveTo(x + w, y);
            path0.lineTo(x + w, y + h);
            path0.lineTo(x, y + h);
            path0.close();

            path2.moveTo(x + w, y);
            path2.lineTo(x, y);
            path2.lineTo(x, y + h);
        } else if (type == 2) { //自左而右，两边自右而左
            path0.moveTo(x, y + h);
            path0.lineTo(x, y);
            path0.lineTo(x + w, y);
            path0.close();

            path2.moveTo(x, y + h);
            path2.lineTo(x + w, y + h);
            path2.lineTo(x + w, y);
        } else {// 自右而左，两边自左而右
            path0.moveTo(x, y);
            path0.lineTo(x + w, y);
            path0.lineTo(x + w, y + h);
            path0.close();

            path2.moveTo(x, y);
            path2.lineTo(x, y + h);
            path2.lineTo(x + w, y + h);
        }
        path2.close();

        Color[] colors = gradientPaint.getColors();
        float[] fractions = gradientPaint.getFractions();
        // With exactly two colors the first entry of the returned fractions array is set to 1, so
        // the colors span the full length.
        if (colors.length == 2) {
            fractions[0] = 1f;
        }

        p.setShader(ShapeRenderer.buildGradientShader(colors, fractions, 0, type > 1 ? 1 : 0, x, y, w, h));
        canvas.drawPath(path0, p);

        p.setShader(ShapeRenderer.buildGradientShader(colors, fractions, 1, type % 2, x, y, w, h));
        canvas.drawPath(path2, p);
    }

    /**
     * Maps the AWT style to a Typeface style: bold and italic map directly, 3 (bold plus italic)
     * stays 3, and any other value becomes NORMAL. The text size is font.getSize() as is, and a
     * new Paint is created on each call.
     */
    public static Paint createTextPaint(Font font) {
        Paint p = new Paint();
        int fontStyle = font.getStyle();
        int androidStyle = 3;
        String fontName = font.getFamily();
        if (fontStyle == Font.BOLD) {
            androidStyle = Typeface.BOLD;
        }else if (fontStyle == Font.ITALIC){
            androidStyle = Typeface.ITALIC;
        }else if (fontStyle != 3){
            androidStyle = Typeface.NORMAL;
        }
        p.setTypeface(FontCache.getTypeface(fontName, androidStyle));
        p.setTextSize(font.getSize());
        return p;
    }

    /**
     * Falls back to MainTool's canvas when graphics is neither context type.
     */
    public static Canvas getCanvas2(Graphics graphics) {
        if (graphics instanceof GraphicsContext) {
            return ((GraphicsContext) graphics).getCanvas();
        } else if (graphics instanceof com.android.java.awt.GraphicsContext) {
            return ((com.android.java.awt.GraphicsContext) graphics).getCanvas();
        }
        return MainTool.getCanvas();
    }

    /**
     * Builds a bitmap of the shape's bounds filled with one gradient per edge: each edge forms a
     * triangle with the bounds center, and that triangle gets its own rotated gradient. Results
     * are cached by cell position, size, a hash of the edge points and the darken flag. A cache
     * hit returns the stored bitmap object itself.
     */
    public static Bitmap renderShapeBitmap(SharedAttrLib attr, int row, int col, Shape shape, ColorScheme cs, int transparency, boolean darken) {
        if (shape == null)
            return null;
        Rectangle2D bounds2D = shape.getBounds2D();
        float w = (float) bounds2D.getWidth();
        float h = (float) bounds2D.getHeight();
        Vector<Point2D.Float> edgeList = ShapeHelper.getEdgeList(shape);
        int size = edgeList.size();
        HashCode hashCode = new HashCode();
        for (int i = 0; i < size; i++) {
            hashCode.append(edgeList.get(i).x);
            hashCode.append(edgeList.get(i).y);
        }
        // The static key is only updated for the lookup; a separate BitmapKey is stored on insert,
        // so later updates to this key do not change entries already in the table.
        key.update(row, col, w, h, hashCode.hashCode(), darken);
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }

        FontCache.trimCache(bitmapCache);

        // An odd gradient variant passes cycle 1 to buildGradientShader, and an even one passes 0.
        boolean isOdd = FillPaintKit.getGradientVariant(attr, row, col) % 2 == 0 ? false : true;
        int mode = FillPaintKit.getColorMode(attr, row, col);
        Color[] colors = null;
        float[] fractions = null;
        colors = resolveGradientColors(attr, row, col, mode, cs, transparency, darken);
        if (colors == null)
            return null;

        if (mode == 2) {
            fractions = resolveGradientStops(attr, row, col, mode);
        } else {
            fractions = new float[1];
            fractions[0] = 1f;
        }

        // Sizes are truncated to whole pixels with a minimum of 1, so a 0.4-wide shape still gets
        // a 1-pixel-wide bitmap.
        Bitmap bitmap2 = Bitmap.createBitmap((int) (w < 1 ? 1 : w), (int) (h < 1 ? 1 : h), Bitmap.Config.ARGB_8888);

        Canvas canvas2 = new Canvas(bitmap2);

        Matrix matrix = new Matrix();

        AffineTransform translate2 = AffineTransform.getTranslateInstance(-bounds2D.getX(), -bounds2D.getY());
        float ox = (float) (bounds2D.getX() + w / 2);
        float oy = (float) (bounds2D.getY() + h / 2);

        GeneralPath generalPath = new GeneralPath();
        Paint paint2 = new Paint();
        paint2.setStyle(Paint.Style.FILL);

        for (int i = 0; i < size; i++) {

            // The last edge wraps from the final point back to the first, closing the outline.
            int next = (i == size - 1) ? 0 : i + 1;
            Point2D.Float point1 = edgeList.get(i);
            Point2D.Float point2 = edgeList.get(next);

            float angle;
            // The angle turns the gradient so it runs from the center toward the edge. For a 10x10
            // square at (0,0), center (5,5), the top edge (0,0)-(10,0) is horizontal with y 0 < 5,
            // giving π (180 degrees). The bottom edge gives 0. Vertical edges give π/2 on the left
            // of the center and 3π/2 on the right.
            if (Math.abs(point1.y - point2.y) <= 0.1) {
                if (point1.y < oy) {
                    angle = (float) Math.PI;
                } else if (point1.y > oy) {
                    angle = 0;
                } else {
                    angle = 0;
                }
            } else if (Math.abs(point1.x - point2.x) <= 0.1) {
                if (point1.x < ox) {
                    angle = (float) Math.PI / 2;
                } else if (point1.x > ox) {
                    angle = (float) (Math.PI * (3 / 2.0));
                } else {
                    angle = 0;
                }
            } else {
                // For a sloped edge, k2 is the slope of the perpendicular through the center and x
                // is where it meets the edge line. A foot at least one unit left or right of the
                // center picks the angle from atan(k2), and a foot within one unit falls back to
                // the above-or-below test.
                float k1 = (point1.y - point2.y) / (point1.x - point2.x);
                float b1 = point1.y - point1.x * k1;

                float k2 = -1 / k1;
                float b2 = oy - k2 * ox;

                float x = (b2 - b1) / (k1 - k2);

                if (x - ox <= -1) {
                    angle = (float) (Math.atan(k2) + (Math.PI / 2));
                } else if (x - ox >= 1) {
                    angle = (float) (Math.atan(k2) + (Math.PI * (3 / 2.0)));
                } else {
                    if (point1.y < oy) {
                        angle = (float) Math.PI;
                    } else if (point1.y > oy) {
                        angle = 0;
                    } else {
                        angle = 0;
                    }
                }
            }
            generalPath.reset();
            generalPath.moveTo(point1.x, point1.y);
            generalPath.lineTo(ox, oy);
            generalPath.lineTo(point2.x, point2.y);
            generalPath.closePath();

            // From here on, coordinates are bitmap-relative with the center at (w/2, h/2).
            // bounds2D is reused to hold the bounds of the triangle rotated back by -angle.
            generalPath = (GeneralPath) translate2.createTransformedShape(generalPath);
            Path path1 = shapeToPath(generalPath);
            double px = w / 2.0, py = h / 2.0;
            bounds2D = ShapeHelper.rotateShape(px, py, -angle, generalPath).getBounds2D();
            // The gradient is laid out vertically over the triangle's unrotated bounds and then
            // rotated by the same angle in degrees about the center. In the square example, the
            // gradient spans y 5..10 and, for the top edge, maps the first color to the center and
            // the last color to the edge.
            Shader shader = buildGradientShader(colors, fractions, 0, isOdd ? 1 : 0,
                    (float) bounds2D.getX(), (float) bounds2D.getY(), (float) bounds2D.getWidth(), (float) bounds2D.getHeight());
            matrix.setRotate((float) (angle * 180 / Math.PI), (float) px, (float) py);
            shader.setLocalMatrix(matrix);
            paint2.setShader(shader);
            canvas2.drawPath(path1, paint2);
            matrix.reset();
        }

        // A new key object is stored because the static lookup key is reused on every call.
        BitmapKey cacheKey = new BitmapKey(row, col, w, h, hashCode.hashCode(), darken);
        bitmapCache.put(cacheKey, bitmap2);

        return bitmap2;
    }

    /**
     * Clamps type to 0..5 and gradientType to 0..3, with out-of-range values becoming 0. It then
     * passes type as the direction and gradientType as the cycle.
     */
    public static Shader createGradientShader(emo.dialog.texture.NormalizedGradientPaint gradientPaint, int type, float x, float y, float w, float h) {
        if (type < 0 || type > 5)
            type = 0;
        int gradientType = gradientPaint.getGradientType();
        if (gradientType < 0 || gradientType > 3)
            gradientType = 0;
        return buildGradientShader(gradientPaint.getColors(), gradientPaint.getFractions(), type, gradientType, x, y, w, h);
    }

    /**
     * Unpacks the bounds rectangle into floats for createGradientShader.
     */
    public static Shader createGradientShaderForBounds(emo.dialog.texture.NormalizedGradientPaint paint, int gradientType, com.android.java.awt.geom.Rectangle2D geomShape) {
        double x = geomShape.getX();
        double y = geomShape.getY();
        double w = geomShape.getWidth();
        double h = geomShape.getHeight();
        return createGradientShader(paint, gradientType, (float) x, (float) y, (float) w, (float) h);
    }

    /**
     * Direction 0 runs vertically from y to y+h and direction 1 horizontally from x to x+w.
     * Directions 2 and 3 run from (x,y) along (h,w), perpendicular to the other diagonal, and end
     * on the line through the opposite corner. For example, w=4 and h=2 end at (x+1.6, y+3.2). Any
     * other direction is vertical.
     */
    private static Shader createLinearGradient(int[] colors, float[] fractions, int direction, float x, float y, float w, float h) {
        switch (direction) {
            case 0:
                // 自上而下
                return new LinearGradient(0, y, 0, y + h, colors, fractions, Shader.TileMode.CLAMP);
            case 1:
                //自左向右
                return new LinearGradient(x, 0, x + w, 0, colors, fractions, Shader.TileMode.CLAMP);
            case 2:
            case 3:
                // 对角渐变
                float a = x + 2 * w * h * h / (w * w + h * h);
                float b = y + 2 * w * w * h / (w * w + h * h);
                return new LinearGradient(x, y, a, b, colors, fractions, Shader.TileMode.CLAMP);
            default:
                return new LinearGradient(0, y, 0, y + h, colors, fractions, Shader.TileMode.CLAMP);
        }
    }

    /**
     * @param direction 渐变方向
     */
    public static Shader buildGradientShader(Color[] colors1, float[] fractions, int direction, int cycle,
            float x, float y, float w, float h) {
        // Colors are converted to ARGB ints. fractions may hold stop positions, one per color, or
        // segment lengths, one fewer than the colors, which are summed into stops below.
        int colorsLength = colors1.length;
        int[] colors = new int[colorsLength];
        for (int i = 0, j = colorsLength; i < j; i++) {
            colors[i] = colors1[i].getRGB();
        }
        // This writes into the caller's array: with two colors the first entry becomes 1.
        if (colors1.length == 2) {
            fractions[0] = 1f;
        }
        float width = w;

        // Cycles 2 and 3 mirror the run so it goes out and back. For example, colors [A,B] with
        // fractions {1} become [A,B,A] with lengths {0.5,0.5}, giving stops {0,0.5,1}.
        boolean isReverse = direction >= 0 && direction <= 3 && (cycle == 2 || cycle == 3);

        // Direction 3 starts from the right edge with a negative width, so the diagonal in
        // createLinearGradient runs from the top-right corner.
        if (direction == 3) { // 倒序
            x = x + w;
            width = -width;
        }

        // Saved before mirroring, so the check below compares the caller's original fraction count
        // with the final color count.
        int fractionsLength = fractions.length;
        if (isReverse) {
            int newColorsLength = colorsLength * 2 - 1;
            int newFractionsLength = fractionsLength * 2;

            int[] newColors = new int[newColorsLength];
            System.arraycopy(colors, 0, newColors, 0, colorsLength);
            // Reflected copy that skips the last color. For example, [A,B,C] becomes [A,B,C,B,A],
            // where index 3 takes colors[1] and index 4 takes colors[0].
            for (int i = colorsLength; i < newColorsLength; i++) {
                newColors[i] = colors[newColorsLength - i - 1];
            }
            colors = newColors;

            float[] fractions1 = new float[newFractionsLength];
            for (int i = 0; i < fractionsLength; i++) {
                fractions1[i] = fractions[i] / 2;
            }
            for (int i = fractionsLength, j = newFractionsLength; i < j; i++) {
                fractions1[i] = fractions[j - i - 1] / 2;
            }
            fractions = fractions1;
        }

        // Segment lengths are summed into stops starting at 0. For example, mirrored lengths
        // {0.15,0.35,0.35,0.15} from {0.3,0.7} give {0,0.15,0.5,0.85,1.0}.
        if (fractionsLength != colors.length) {
            float[] newFractions = new float[colors.length];
            newFractions[0] = 0f;
            for (int i = 1; i < colors.length; i++) {
                newFractions[i] = fractions[i-1] + newFractions[i - 1];
            }
            fractions = newFractions;
        }
        return createLinearGradient(colors, fractions, direction, x, y, width, h);
    }

    /**
     * 获取渐变颜色
     */
    public static Color[] resolveGradientColors(SharedAttrLib attr, int row, int column, int mode,
            ColorScheme cs, int transparency, boolean isbw) {
        // Mode 2 takes the stored color list with transparency applied to each color. Mode 0 pairs
        // the first color with a shaded copy of it, shaded at transparency 0 and then given the
        // transparency. Mode 1 pairs the first and second colors. Missing colors become black and
        // white, and darken darkens both.
        Color[] colors = null;
        if (mode == 2) {
            colors = FillPaintKit.getGradientColors(attr, row, column);
            if (colors == null)
                return null;
            for (int i = 0, j = colors.length; i < j; i++) {
                colors[i] = ColorUtil.applyTransparency(colors[i], transparency);
            }
        } else if (mode == 0 || mode == 1) {
            colors = new Color[2];
            colors[0] = FillPaintKit.resolveFirstColor(attr, row, column, cs, transparency);
            if (colors[0] == null) {
                colors[0] = Color.BLACK;
            }
            if (mode == 0) {
                colors[1] = ColorUtil.applyTransparency(ColorUtil.applyShade(FillPaintKit.resolveFirstColor(attr, row, column, cs, 0),
                        FillPaintKit.getGradientShade(attr, row, column)), transparency);
            } else {
                colors[1] = FillPaintKit.resolveSecondColor(attr, row, column, cs, transparency);
            }
            if (colors[1] == null) {
                colors[1] = Color.WHITE;
            }

            if (isbw) {
                colors[0] = ChartUtils.darkenColor(colors[0]);
                colors[1] = ChartUtils.darkenColor(colors[1]);
            }
        }

        // Percent transparency becomes alpha, then is clamped to 0..255. For example, 40 gives 255
        // - 102 = 153.
        int startAlpha = 255 - FillPaintKit.getTransparency(attr, row, column) * 255 / 100;
        int endAlpha = 255 - FillPaintKit.getGradientEndTransparency(attr, row, column) * 255 / 100;

        if (startAlpha < 0) {
            startAlpha = 0;
        } else if (startAlpha > 255) {
            startAlpha = 255;
        }

        if (endAlpha < 0) {
            endAlpha = 0;
        } else if (endAlpha > 255) {
            endAlpha = 255;
        }

        int countOfColors = colors.length;
        // With one or two colors, only the alpha of the first and last colors is replaced, and
        // only when not fully opaque; the RGB is kept. With a single color the end alpha is
        // applied last and wins.
        if (countOfColors <= 2) {
            if (startAlpha != 255 && colors[0] != null) {
                colors[0] = new Color(colors[0].getRed(), colors[0].getGreen(), colors[0].getBlue(), startAlpha);
            }
            if (endAlpha != 255 && colors[countOfColors - 1] != null) {
                colors[countOfColors - 1] = new Color(colors[countOfColors - 1].getRed(), colors[countOfColors - 1].getGreen(),
                    colors[countOfColors - 1].getBlue(), endAlpha);
            }
        } else { //多于两个渐变颜色点的情况，根据透明度渐变程度做颜色渐变处理
            // With more colors, alpha steps evenly from the end alpha at index 0 toward the start
            // alpha at the last index, replacing any earlier alpha. For example, start 255, end 51
            // and four colors give a step of 68 and alphas 51, 119, 187, 255. Null colors become
            // white.
            int countForEachAlphaTransparent = (startAlpha - endAlpha) / (countOfColors - 1);
            for (int k = 0; k < countOfColors; k++) {
                if (colors[k] == null) {
                    colors[k] = Color.WHITE;
                }
                colors[k] = ColorUtil.argbColor(colors[k].getRed(), colors[k].getGreen(), colors[k].getBlue(), countForEachAlphaTransparent * k + endAlpha);
            }
        }
        return colors;
    }

    /**
     * 获取渐变分布参数
     */
    public static float[] resolveGradientStops(SharedAttrLib attr, int row, int column, int mode) {
        // Uses the stored fractions, or {0.75} when there are none; modes 0 and 1 always get
        // {0.75}.
        float[] fractionArr = FillPaintKit.getGradientFractions(attr, row, column);
        float[] fractions = fractionArr == null ? new float[]{0.75f} : fractionArr;
        if (mode == 0 || mode == 1) {
            fractions = new float[]{0.75f};
        }
        return fractions;
    }

    /**
     * Shared scratch matrix: fillPath resets it before each use and sets it as a shader or draw
     * matrix.
     */
    public static transient Matrix matrix = new Matrix();
    /**
     * Mutable lookup key updated on each renderShapeBitmap call and never stored in the cache.
     */
    private static transient BitmapKey key = new BitmapKey();
    /**
     * Bitmaps from renderShapeBitmap, trimmed through FontCache.trimCache before inserts and
     * emptied by clearCache.
     */
    private static transient Hashtable<BitmapKey, Bitmap> bitmapCache = new Hashtable<BitmapKey, Bitmap>();

    /**
     * Cache key made of a cell row and column, the bitmap size, a hash of the shape's edge points
     * and the darken flag.
     */
    private static class BitmapKey {

        private int x, y;
        private double width, height;
        private int hash;
        private boolean flag;

        /**
         * Initial values of -1 only fill the reusable lookup key before its first update.
         */
        private BitmapKey() {
            update(-1, -1, -1, -1, -1, false);
        }

        private BitmapKey(int x, int y, double w, double h, int hashCode, boolean p) {
            update(x, y, w, h, hashCode, p);
        }

        public void update(int x, int y, double w, double h, int hashCode, boolean p) {
            this.x = x;
            this.y = y;
            this.width = w;
            this.height = h;
            this.hash = hashCode;
            this.flag = p;
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (obj instanceof BitmapKey) {
                BitmapKey key = (BitmapKey) obj;
                // Sizes match within 0.1, while row, column, flag and the edge hash must match
                // exactly.
                boolean isEqual = key.x == x && key.y == y && key.flag == flag && Math.abs(key.width - width) < 0.1f && Math.abs(key.height - height) < 0.1f;
                return isEqual ? key.hash == hash : isEqual;
            }

            return false;
        }

        /**
         * Combines all six fields, including the exact width and height values.
         */
        public int hashCode() {
            HashCode hashCode = new HashCode();
            hashCode.append(x);
            hashCode.append(y);
            hashCode.append(width);
            hashCode.append(height);
            hashCode.append(hash);
            hashCode.append(flag);
            return hashCode.hashCode();
        }
    }

    /**
     * Non-italic fonts are returned unchanged. An italic font is reloaded without italic, keeping
     * bold if set, and then derived with the italic transform. That transform is overwritten with
     * shear factors 0 and 0.3.
     */
    private static Font makeItalic(Font f, String fontName, int fontStyle, float size) {
        if (f.isItalic()) {
            int style = f.isBold() ? Font.BOLD : Font.PLAIN;
            Font f1 = FontCache.getFontBySize(fontName, style, size);
            AffineTransform transform = ShapeHelper.getItalicTransform();
            transform.setToShear(0, 0.3);
            f = FontCache.deriveTransformedFont(f1, (byte) 0, transform);
        }
        return f;
    }

    /**
     * Copies the AWT stroke's dash, cap, join, miter limit and width onto the context's line
     * paint, or onto a new Paint for other graphics. A dash effect is set only when the dash array
     * has at least two entries, and the existing effect is kept otherwise.
     */
    public static void applyStrokeStyle(int color,BasicStroke stroke, Graphics graphics) {

        Paint p = null;
        if (graphics instanceof GraphicsContext) {
            p = ((GraphicsContext) graphics).getLineAndroidPaint();
        }else if(graphics instanceof GraphicsContext){
            p = ((GraphicsContext) graphics).getLineAndroidPaint();

        }
        if(p == null){
            p = new Paint();
        }
        float[] arr = stroke.getDashArray();
        if (arr != null && arr.length >= 2) {
            p.setPathEffect(FontCache.getDashEffect(color,arr, stroke));
        }
        int endCap = stroke.getCapStyle();
        // AWT caps 0, 1 and 2 map to BUTT, ROUND and SQUARE; joins 0, 1 and 2 map to MITER, ROUND
        // and BEVEL.
        p.setStrokeCap(endCap == 0 ? Paint.Cap.BUTT
                        : (endCap == 1 ? Paint.Cap.ROUND : (endCap == 2 ? Paint.Cap.SQUARE : null)));
        int joinStyle = stroke.getJoinStyle();
        Paint.Join androidJoinStyle = null;
        if (joinStyle == 2) {
            androidJoinStyle = Paint.Join.BEVEL;
        } else if (joinStyle == 0) {
            androidJoinStyle = Paint.Join.MITER;
        } else if (joinStyle == 1) {
            androidJoinStyle = Paint.Join.ROUND;
        }
        p.setStrokeJoin(androidJoinStyle);
        p.setStrokeMiter(stroke.getMiterLimit());
        p.setStrokeWidth(stroke.getLineWidth());
    }

    /**
     * Returns a new path and leaves p unchanged. The order is: scale about the origin, translate
     * by Point, then rotate by rotation degrees about rotateCenter, which must not be null. For
     * example, scale 2, Point (10,0) and rotation 0 send (1,1) to (12,2). A null Point uses the
     * shared ShapeHelper.zeroPoint, reset to (0,0).
     */
    public static Path transformPath(Path p, double sx, double sy, Point2D Point, double rotation, Point2D rotateCenter) {
        if (p == null) {
            return null;
        }
        if (Point == null) {
            Point = ShapeHelper.zeroPoint;
            Point.setLocation(0, 0);
        }
        Path path = p;
        Matrix matrix = new Matrix();
        matrix.postScale((float) sx, (float) sy);

        matrix.postTranslate((float) Point.getX(), (float) Point.getY());

        matrix.postRotate((float) rotation, (float) rotateCenter.getX(), (float) rotateCenter.getY());
        Path retpath = new Path();
        path.transform(matrix, retpath);
        return retpath;
    }

    /**
     * Changes rect in place and returns that same object. It keeps one side fixed and stretches
     * the other to the image's aspect ratio. For example, a 100x200 rect with a 50x50 image gives
     * scales 2 and 4, so the width becomes 4*100/2 = 200, making the rect 200x200 and extending it
     * past its right edge.
     */
    public static RectF fitRectToImage(RectF rect, BufferedImage image) {
        RectF backRect = rect;
        float scaleX = rect.width() / image.getWidth(null);
        float scaleY = rect.height() / image.getHeight(null);
        if (scaleX < scaleY) {
            float uw = scaleY * rect.width() / scaleX;
            rect.set(rect.left, rect.top, rect.left + uw, rect.bottom);
        } else {
            float uh = scaleX * rect.height() / scaleY;
            rect.set(rect.left, rect.top, rect.right, rect.top + uh);
        }

        return backRect;
    }

    /**
     * Every app type except 1 switches the view to a software layer; type 1 leaves the layer type
     * as it is.
     */
    public static void useSoftwareLayer(View v) {
        if (MainApp.getInstance().getAppType() != 1) {
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
