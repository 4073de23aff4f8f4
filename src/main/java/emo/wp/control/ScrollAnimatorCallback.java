package emo.wp.control;

import emo.main.YozoApplication;
import emo.simpletext.control.STWordMouseManager;

/**
 * Phone scroll-animator callback. It limits auto-scroll to the visible band and scrolls through
 * scrollByTouch.
 */
class ScrollAnimatorCallback extends STWordMouseManager.ScrollCallback {

    ScrollAnimatorCallback(WpTouchMouseManager wpTouchMouseManager) {
        wpTouchMouseManager.super();
        this.outer = wpTouchMouseManager;
    }

    final WpTouchMouseManager outer;

    /**
     * Returns the top and bottom of the usable band. The top is the offset from request 723 plus,
     * when request 755 is TRUE, the value from request 756. The bottom is the height minus the
     * request 757 value, plus the offset. Example: height 2000 and values 100, 150 and 120 give
     * 220 and 1950.
     */
    @Override
    public float[] getViewRangeY() {
        int i = this.outer.host.getHeight();
        int j = 0;

        Object obj = YozoApplication.getInstance().requestValueFromApplication(723);
        if(obj instanceof Number)
            j = Math.round(((Number)obj).floatValue());
        int k = 0;
        int l = 0;
        Object obj1 = YozoApplication.getInstance().requestValueFromApplication(755);
        if(Boolean.TRUE.equals(obj1))
        {
            obj1 = YozoApplication.getInstance().requestValueFromApplication(757);
            if(obj1 instanceof Number)
                k = ((Number)obj1).intValue();
            obj1 = YozoApplication.getInstance().requestValueFromApplication(756);
            if(obj1 instanceof Number)
                l = ((Number)obj1).intValue();
        }
        int i1 = 0 + l + j;
        int j1 = i - (k - j);
        return (new float[] {
            i1, j1
        });
    }

    @Override
    public void viewMoveBy(float f, float f1) {
        this.outer.scrollByTouch(f, f1);
    }
}
