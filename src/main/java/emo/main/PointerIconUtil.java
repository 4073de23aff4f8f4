/*
 * Chooses and applies custom mouse pointer icons for a view. Pointer types map to style resources
 * whose bitmap and hot-spot attributes become PointerIconCompat objects, which are built once per
 * type and cached for the life of the process. Shape handle states are first shifted by the
 * shape's rotation in 45-degree steps around a fixed ring. setMouseIconWithShapeState then maps
 * each state to a pointer type and applies it through setMouseIcon and loadPointerIcon.
 */
package emo.main;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.core.view.PointerIconCompat;
import androidx.core.view.ViewCompat;

import com.syrotro.office.base.R;

import java.util.ArrayList;

public class PointerIconUtil {

    public static final int MOUSE_TYPE_DEFAULT = 0;
    public static final int MOUSE_TYPE_LEFT_UP = 1;
    public static final int MOUSE_TYPE_UP_DOWN = 2;
    public static final int MOUSE_TYPE_LEFT_RIGHT = 3;
    public static final int MOUSE_TYPE_LEFT_DOWN = 4;

    public static final int MOUSE_TYPE_ON_TEXT = 5;
    public static final int MOUSE_TYPE_ROTATE = 6;
    public static final int MOUSE_TYPE_ROW = 7;
    public static final int MOUSE_TYPE_COLUMN = 8;
    public static final int MOUSE_TYPE_ROW_HEIGHT = 9;
    public static final int MOUSE_TYPE_COLUMN_WIDTH = 10;
    public static final int MOUSE_TYPE_ANCHOR = 11;
    public static final int MOUSE_TYPE_CORNER = 12;
    public static final int MOUSE_TYPE_FILL = 13;

    /**
     * Types absent here, such as MOUSE_TYPE_DEFAULT, get the system arrow from loadPointerIcon.
     * CORNER and FILL share one style but are cached as separate icon objects.
     */
    private static final SparseIntArray POINTER_ICON_RES_MAP = new SparseIntArray() {{
        put(MOUSE_TYPE_LEFT_UP, R.style.yozo_office_left_up);
        put(MOUSE_TYPE_UP_DOWN, R.style.yozo_office_ss_mouse_center_up_down);
        put(MOUSE_TYPE_LEFT_RIGHT, R.style.yozo_office_left_right);
        put(MOUSE_TYPE_LEFT_DOWN, R.style.yozo_office_left_down);
        put(MOUSE_TYPE_ON_TEXT, R.style.yozo_office_mouse_on_text);
        put(MOUSE_TYPE_ROTATE, R.style.yozo_office_shape_rotate);
        put(MOUSE_TYPE_ROW, R.style.yozo_office_ss_mouse_row);
        put(MOUSE_TYPE_COLUMN, R.style.yozo_office_ss_mouse_column);
        put(MOUSE_TYPE_ROW_HEIGHT, R.style.yozo_office_ss_mouse_row_height);
        put(MOUSE_TYPE_COLUMN_WIDTH, R.style.yozo_office_ss_mouse_column_width);
        put(MOUSE_TYPE_ANCHOR, R.style.yozo_office_shape_anchor);
        put(MOUSE_TYPE_CORNER, R.style.yozo_office_ss_mouse_fill);
        put(MOUSE_TYPE_FILL, R.style.yozo_office_ss_mouse_fill);
    }};

    /**
     * Holds icons already built from resources, keyed by pointer type. Fallback arrows are never
     * stored, so unmapped types are looked up again on every call.
     */
    private static final SparseArray<PointerIconCompat> POINTER_ICON_MAP = new SparseArray<>();

    /**
     * Ring of eight state values in the order 2, 4, 3, 7, 1, 5, 0, 6. Moving one place along it
     * stands for 45 degrees of rotation.
     */
    private static final ArrayList<Integer> STATE_WITH_ROTATE = new ArrayList<>();

    static {

        STATE_WITH_ROTATE.add(MOUSE_TYPE_UP_DOWN);
        STATE_WITH_ROTATE.add(MOUSE_TYPE_LEFT_DOWN);

        STATE_WITH_ROTATE.add(MOUSE_TYPE_LEFT_RIGHT);
        STATE_WITH_ROTATE.add(MOUSE_TYPE_ROW);

        STATE_WITH_ROTATE.add(MOUSE_TYPE_LEFT_UP);
        STATE_WITH_ROTATE.add(MOUSE_TYPE_ON_TEXT);

        STATE_WITH_ROTATE.add(MOUSE_TYPE_DEFAULT);
        STATE_WITH_ROTATE.add(MOUSE_TYPE_ROTATE);
    }

    public static int convertStateWithRotate(final int state, final float rotate) {
        // Infinite angles must be rejected here, since the normalising loop below would never
        // bring them into range. A zero or NaN angle also leaves the state unchanged.
        if (rotate == 0F || Float.isNaN(rotate) || Float.isInfinite(rotate)) {
            return state;
        }

        int index = STATE_WITH_ROTATE.indexOf(state);
        // States outside the ring, such as 10 or anchor states of 100 and above, are not affected
        // by rotation.
        if (index < 0) {
            return state;
        }

        float tmpAngle = rotate;

        // Brings the angle into [0, 360) by whole turns, so -30 becomes 330.
        while (tmpAngle < 0F || tmpAngle >= 360F) {
            if (tmpAngle < 0F) {
                tmpAngle += 360F;
            } else if (tmpAngle >= 360F) {
                tmpAngle -= 360F;
            }
        }

        // Adding 22.5 rounds to the nearest 45-degree step and gives an offset of 0 to 8. An
        // offset of 8 (angles from 337.5) wraps back to the same place as 0 through the modulo.
        // For example, state 3 sits at index 2, and a rotation of 100 gives offset (122.5 / 45) =
        // 2, so index 4 yields state 1.
        int offset = (int) ((((tmpAngle + 22.5F) / 45)));

        return STATE_WITH_ROTATE.get((index + offset) % STATE_WITH_ROTATE.size());
    }

    /**
     * Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap. It returns null only
     * when getDrawable yields no drawable.
     */
    private static Bitmap getDrawableAsBitmap(Resources resources, int id) {
        Bitmap bitmap = null;

        Drawable drawable = resources.getDrawable(id);
        if (drawable != null) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            drawable.setBounds(0, 0, width, height);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.draw(canvas);
        }

        return bitmap;
    }

    private static PointerIconCompat loadPointerIcon(Context context, int type) {
        // A cache hit returns the icon object built on an earlier call.
        PointerIconCompat icon = POINTER_ICON_MAP.get(type, null);
        if (icon != null) {
            return icon;
        }

        int resId = POINTER_ICON_RES_MAP.get(type, 0);
        // A zero result means the type has no style entry, so loading is skipped and the arrow
        // fallback applies.
        if (resId > 0) {
            Resources resources = context.getResources();
            TypedArray typedArray = resources.obtainTypedArray(resId);
            int iconId = typedArray.getResourceId(R.styleable.pointer_icon_bitmap, 0);
            // Hot-spot dimensions default to 0, the bitmap's top-left corner, when they are
            // absent.
            float hotSpotX = typedArray.getDimension(R.styleable.pointer_icon_hotSpotX, 0);
            float hotSpotY = typedArray.getDimension(R.styleable.pointer_icon_hotSpotY, 0);
            typedArray.recycle();

            Bitmap bitmap = getDrawableAsBitmap(resources, iconId);
            if (bitmap != null) {
                icon = PointerIconCompat.create(bitmap, hotSpotX, hotSpotY);
                // Only successfully built icons are cached, and the cache keeps the icon from
                // whichever context first loaded the type.
                POINTER_ICON_MAP.put(type, icon);
            }
        }

        if (icon == null) {
            icon = PointerIconCompat.getSystemIcon(context, PointerIconCompat.TYPE_ARROW);
        }

        return icon;
    }

    public static void setMouseIcon(View view, int mouseType) {
        PointerIconCompat icon;
        Context context = view.getContext();
        // The default type bypasses the cache and resource map and always uses the platform arrow.
        if (mouseType == MOUSE_TYPE_DEFAULT) {
            icon = PointerIconCompat.getSystemIcon(context, PointerIconCompat.TYPE_ARROW);
        } else {
            icon = loadPointerIcon(context, mouseType);
        }

        ViewCompat.setPointerIcon(view, icon);
    }

    public static boolean setMouseIconWithShapeState(View view, final int stateType, float rotate) {
        // Rotation is applied before the switch, so a state of 3 on a shape turned 100 degrees
        // becomes 1 and shows MOUSE_TYPE_LEFT_UP instead of MOUSE_TYPE_LEFT_DOWN.
        int newState = convertStateWithRotate(stateType, rotate);
        int mouseType = 0;
        boolean flag = true;
        // shape states at or above 100 are anchor handles
        switch (newState) {
            case 0:
            case 3:
                mouseType = MOUSE_TYPE_LEFT_DOWN;
                break;
            case 1:
            case 2:
                mouseType = MOUSE_TYPE_LEFT_UP;
                break;
            case 4:
            case 5:
                mouseType = MOUSE_TYPE_UP_DOWN;
                break;
            case 6:
            case 7:
                mouseType = MOUSE_TYPE_LEFT_RIGHT;
                break;
            case 10:
                mouseType = MOUSE_TYPE_ROTATE;
                break;
            default:
                if (newState >= 100) {
                    mouseType = MOUSE_TYPE_ANCHOR;
                } else {
                    // States 8, 9, 11 to 99 and negatives have no pointer. The view's current icon
                    // is left as it is, and false tells the caller nothing was set.
                    flag = false;
                }
        }

        if (flag) {
            setMouseIcon(view, mouseType);
        }

        return flag;
    }

}
