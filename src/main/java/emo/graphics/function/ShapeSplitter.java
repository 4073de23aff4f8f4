package emo.graphics.function;

import app.editor.ShapeObject;

import com.android.java.awt.Shape;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.GeneralPath;

import emo.doors.SharedAttrLib;
import emo.graphics.attr.CharAttrHelper;

/**
 * Cuts the shadow of a shape out of its outline: the outline carried by the shadow's transform
 * (scale, skew and offset of the shadow attributes).
 */
public class ShapeSplitter {

    public Shape[] split(ShapeObject shape, GeneralPath path, SharedAttrLib lib, int row, int theme, int type) {
        if (path == null) {
            return null;
        }
        EffectTransformer et = new EffectTransformer();
        et.setShadow(type == 0 ? 1 : type, CharAttrHelper.getMode(lib, row, theme), CharAttrHelper.getCharColor(lib, row, theme),
                CharAttrHelper.getKerning(lib, row, theme), CharAttrHelper.getPitch(lib, row, theme),
                CharAttrHelper.getTilt(lib, row, theme), CharAttrHelper.getSkew(lib, row, theme),
                CharAttrHelper.getSlant(lib, row, theme), 0f, CharAttrHelper.getPadding(lib, row, theme), 0f);
        AffineTransform t = et.getShadowTransform(path, true);
        return new Shape[]{t == null ? path : t.createTransformedShape(path)};
    }
}
