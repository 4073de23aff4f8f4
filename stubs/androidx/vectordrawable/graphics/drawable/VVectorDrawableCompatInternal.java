package androidx.vectordrawable.graphics.drawable;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Method;

/**
 * Stand-in for the maker's UI library fork of VectorDrawableCompat. It always inflates the
 * vector itself (the served class hands newer systems' vectors to the platform, whose paths
 * cannot then be reached by name), so that a named path can be recoloured: getTargetByName gives
 * a path as a VFullPath whose fill and stroke colours and fill alpha can be set.
 */
public class VVectorDrawableCompatInternal extends VectorDrawableCompat {

    VVectorDrawableCompatInternal() {
        super();
    }

    public static VVectorDrawableCompatInternal create(Resources res, int resId, Resources.Theme theme) {
        try (XmlResourceParser parser = res.getXml(resId)) {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            int type;
            do {
                type = parser.next();
            } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
            if (type != XmlPullParser.START_TAG) {
                return null;
            }
            VVectorDrawableCompatInternal drawable = new VVectorDrawableCompatInternal();
            drawable.inflate(res, parser, attrs, theme);
            return drawable;
        } catch (Exception e) {
            return null;
        }
    }

    /** The named path of the vector as a VFullPath, another named part as it is, or null. */
    @Override
    public Object getTargetByName(String name) {
        Object target = super.getTargetByName(name);
        if (target != null && target.getClass().getName().endsWith("$VFullPath")) {
            return new VFullPath(target);
        }
        return target;
    }

    /**
     * A filled or stroked path of the vector; a change redraws the vector. The served class keeps
     * its path type and setters to its package, so they are reached by name.
     */
    public class VFullPath {

        private final Object mPath;

        VFullPath(Object path) {
            mPath = path;
        }

        public void setFillColor(int color) {
            set("setFillColor", int.class, color);
        }

        public void setFillAlpha(float alpha) {
            set("setFillAlpha", float.class, alpha);
        }

        public void setStrokeColor(int color) {
            set("setStrokeColor", int.class, color);
        }

        private void set(String setter, Class<?> type, Object value) {
            try {
                Method method = mPath.getClass().getDeclaredMethod(setter, type);
                method.setAccessible(true);
                method.invoke(mPath, value);
                invalidateSelf();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(setter, e);
            }
        }
    }
}
