/*
 * Supplies the scroll animator with the vertical band of the text view that it may scroll within,
 * and passes each animation step to the owning manager's scrollByTouch, which adjusts, clamps and
 * applies it. The band comes from the view height, the offset from value 723, and two insets from
 * values 756 and 757 that are read only when value 755 is Boolean.TRUE.
 */
package emo.wp.control;

import emo.main.YozoApplication;
import emo.simpletext.control.STWordMouseManager;

class ScrollAnimatorCallback extends STWordMouseManager.ScrollCallback {

    ScrollAnimatorCallback(WpTouchMouseManager wpTouchMouseManager) {
        // The qualified super call ties the inherited ScrollCallback to the same manager that is
        // kept in outer.
        wpTouchMouseManager.super();
        this.outer = wpTouchMouseManager;
    }

    final WpTouchMouseManager outer;

    @Override
    public float[] getViewRangeY() {
        int height = this.outer.host.getHeight();
        int offset = 0;

        Object offsetValue = YozoApplication.getInstance().requestValueFromApplication(723);
        if(offsetValue instanceof Number)
            offset = Math.round(((Number)offsetValue).floatValue());
        int bottomInset = 0;
        int topInset = 0;
        Object value = YozoApplication.getInstance().requestValueFromApplication(755);
        // Unless value 755 is exactly Boolean.TRUE, both insets stay 0 and the band is simply
        // [offset, height + offset].
        if(Boolean.TRUE.equals(value))
        {
            value = YozoApplication.getInstance().requestValueFromApplication(757);
            if(value instanceof Number)
                bottomInset = ((Number)value).intValue();
            value = YozoApplication.getInstance().requestValueFromApplication(756);
            if(value instanceof Number)
                topInset = ((Number)value).intValue();
        }
        // The offset moves both edges down. Example: height 1000, offset 50, top inset 100 and
        // bottom inset 80 give top 0 + 100 + 50 = 150 and bottom 1000 - (80 - 50) = 970.
        int top = 0 + topInset + offset;
        int bottom = height - (bottomInset - offset);
        return (new float[] {
            top, bottom
        });
    }

    @Override
    public void viewMoveBy(float dx, float dy) {
        this.outer.scrollByTouch(dx, dy);
    }
}
