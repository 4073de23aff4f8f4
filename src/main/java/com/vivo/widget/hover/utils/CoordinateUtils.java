package com.vivo.widget.hover.utils;

import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageButton;

import com.vivo.widget.hover.scene.SegmentScene;
import com.vivo.widget.hover.view.TargetView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Computes each target's hot spot (the view's own bounds) and outer rect (the hover area) in
 * pixels, relative to the visible top-left of a root container. A target with empty rects has no
 * position.
 */
public class CoordinateUtils {
    /**
     *
     * @params root: The root container of the current interface
     * @params buttonList: All the TargetView on the page needs computes
     *
     * Method function: Calculate the coordinates of the starting point, the end point and the outer boundary relative to
     * the root container.
     */
    public static void computeAllTargetsPosition(ViewGroup root, Map<View, List<TargetView>> buttonList) {
        // Invalid input only logs. Rects computed earlier are left untouched.
        if (root == null || buttonList == null || buttonList.isEmpty()) {
            LogUtils.e("Illegal params, can't compute!");
            return;
        }

        // A hidden or fully transparent root clears every rect, so no stale area survives. Alpha 0
        // counts as hidden even while the root is VISIBLE.
        if (root.getVisibility() != View.VISIBLE || root.getAlpha() == 0.0f) {
            for (Map.Entry<View, List<TargetView>> entry : buttonList.entrySet()) {
                List<TargetView> targetList = entry.getValue();
                if (targetList == null || targetList.isEmpty()) {
                    LogUtils.i("The collection of " + entry.getKey() + " is empty!");
                    continue;
                }
                for (TargetView targetView : targetList) {
                    if (targetView == null) {
                        continue;
                    }
                    targetView.getHotSpot().setEmpty();
                    targetView.getOuterRect().setEmpty();
                    LogUtils.d(targetView.getTargetView() + " shouldn't show, reset position!");
                }
            }
            return;
        }
        Rect parent = new Rect();
        // Every target's global position has this origin subtracted from it.
        root.getGlobalVisibleRect(parent);

        // Rebuild the targets of the bbk title, vivo title and navigation title before computing positions.
        for (Map.Entry<View, List<TargetView>> entry : buttonList.entrySet()) {
            View key = entry.getKey();
            if (key == null) {
                continue;
            }
            // The update calls clear and refill the existing list in place. They only replace the
            // value of a key that is already present. They must run before getValue() below so
            // that the rebuilt targets are the ones positioned.
            if (ObjectUtils.isBbkTitleView(key)) {
                updateBbkTitleView(key, buttonList);
            }
            if (ObjectUtils.isVivoTitleView(key)) {
                updateVivoTitleView(key, buttonList);
            }
            if (ObjectUtils.isNavigationTitle(key)) {
                updateNavigationTitle(key, buttonList);
            }

            List<TargetView> separateViewList = entry.getValue();
            if (separateViewList == null || separateViewList.isEmpty()) {
                LogUtils.d("The collection of " + key + " is empty!");
                continue;
            }
            int buttonNum = separateViewList.size();
            LogUtils.d("The collection of key is " + key);
            for (int i = 0; i < buttonNum; i++) {
                TargetView currentView = separateViewList.get(i);
                if (currentView == null) {
                    continue;
                }
                View button = currentView.getTargetView();
                if (button == null) {
                    continue;
                }

                // isShown() also checks ancestors, and window visibility covers a hidden window.
                // Any failing check clears both rects.
                if (button.getWindowVisibility() != View.VISIBLE || button.getVisibility() != View.VISIBLE
                        || button.getAlpha() == 0.0f || !button.isShown()) {
                    separateViewList.get(i).getHotSpot().setEmpty();
                    separateViewList.get(i).getOuterRect().setEmpty();
                    LogUtils.d(button + " not show, reset position!");
                    continue;
                }

                // Buttons with text in the bbk title are not hover targets, so their position is reset.
                if (ObjectUtils.isBbkTitleView(key) && (button instanceof Button)
                        && !TextUtils.isEmpty(((Button) button).getText())) {
                    separateViewList.get(i).getHotSpot().setEmpty();
                    separateViewList.get(i).getOuterRect().setEmpty();
                    LogUtils.d(button + " is text button, reset position!");
                    continue;
                }

                setTargetPosition(button, separateViewList, i, parent);
            }
            buttonList.put(key, separateViewList);
        }
    }
    /**
     *
     * @params root: The root container of the current interface
     * @params keyView: Distinguish different pages to prevent the wrong position of the ball in multi-page scenes.
     * @params buttonList: All the TargetView on the page needs computes
     * @isWindowVisibleToUser: Whether the app is visible to the user; when false, all positions are reset.
     * Purpose: Calculate the coordinates of the start point, the end point and the outer boundary relative to the root
     * container.
     */
    public static void computeTargetsPosition(ViewGroup root, View keyView, Map<View, List<TargetView>> buttonList, boolean isWindowVisibleToUser) {
        if (root == null || keyView == null || buttonList == null || buttonList.isEmpty() || !buttonList.containsKey(keyView)) {
            LogUtils.e("Illegal params, can't compute!");
            return;
        }
        // Only the list under keyView is positioned. Lists under other keys keep their current
        // rects.
        List<TargetView> separateViewList = buttonList.get(keyView);
        if (separateViewList == null || separateViewList.isEmpty()) {
            LogUtils.i("The collection of " + keyView + " is empty!");
            return;
        }
        // A window not visible to the user, or a hidden ancestor of keyView, clears this list's
        // rects only.
        if (!isWindowVisibleToUser || root.getVisibility() != View.VISIBLE || root.getAlpha() == 0.0f || !keyView.isShown()) {
            for (TargetView view : separateViewList) {
                view.getHotSpot().setEmpty();
                view.getOuterRect().setEmpty();
                LogUtils.d(view.getTargetView() + " shouldn't show, reset position!");
            }
            return;
        }
        Rect parent = new Rect();
        root.getGlobalVisibleRect(parent);
        int buttonNum = separateViewList.size();
        LogUtils.d("The collection of key is " + keyView);
        for (int i = 0; i < buttonNum; i++) {
            View button = separateViewList.get(i).getTargetView();
            if (button == null) {
                continue;
            }

            if (button.getWindowVisibility() != View.VISIBLE || button.getVisibility() != View.VISIBLE
                    || button.getAlpha() == 0.0f || !button.isShown()) {
                separateViewList.get(i).getHotSpot().setEmpty();
                separateViewList.get(i).getOuterRect().setEmpty();
                LogUtils.i(button + " not show, reset position!");
                continue;
            }

            // Buttons with text in the bbk title are not hover targets, so their position is reset.
            if (ObjectUtils.isBbkTitleView(keyView) && (button instanceof Button)
                    && !TextUtils.isEmpty(((Button) button).getText())) {
                separateViewList.get(i).getHotSpot().setEmpty();
                separateViewList.get(i).getOuterRect().setEmpty();
                LogUtils.i(button + " is text button, reset position!");
                continue;
            }

            setTargetPosition(button, separateViewList, i, parent);
        }
        buttonList.put(keyView, separateViewList);
    }

    /**
     *
     * @params dp: Respective sizes in dp units
     * Method function: Convert dp units to pixels
     * Return: Return a value of type INT, Convert the value in dp to pixel value.
     */
    private static int dpToPx(int dp) {
        // Uses the system display metrics, not the view's context, and rounds to nearest. At
        // density 2.75, 36 dp is 99 px and 8 dp is 22 px.
        return Math.round(Resources.getSystem().getDisplayMetrics().density * dp);
    }

    /**
     *
     * @params button: The view corresponding to TargetView
     * @params list: List of TargetViews
     * @params index: Index position of TargetView
     * Method function: Get the coordinates of the start and end points and outer boundary of button relative to root.
     */
    private static void setTargetPosition(View button, List<TargetView> list, int index, Rect parent) {
        Rect rect = new Rect();
        // The visible rect may be clipped by a parent or the screen edge. The full measured size
        // is re-centered on the visible part. For example, measured width 100 with visible x 0..60
        // gives center 30 and a span of -20..80.
        if (!button.getGlobalVisibleRect(rect)) {
            list.get(index).getHotSpot().setEmpty();
            list.get(index).getOuterRect().setEmpty();
            return;
        }
        int halfWidth = button.getMeasuredWidth() / 2;
        int halfHeight = button.getMeasuredHeight() / 2;
        rect.set(rect.centerX() - halfWidth, rect.centerY() - halfHeight, rect.centerX() + halfWidth, rect.centerY() + halfHeight);
        int left = rect.left - parent.left;
        int top = rect.top - parent.top;
        // right and bottom use the measured size, not the rect. A width of 101 keeps all 101 px
        // even though the halves above were 50.
        int right = left + button.getMeasuredWidth();
        int bottom = top + button.getMeasuredHeight();

        // Negative coordinates clamp to 0. A button entirely left of or above the root collapses
        // to an empty rect.
        list.get(index).setHotSpot(Math.max(0, left), Math.max(0, top), Math.max(0, right), Math.max(0, bottom));

        int width = list.get(index).getWidth();
        int height = list.get(index).getHeight();

        // A width of 0 keeps the hot-spot width. Otherwise the outer rect is centered on the
        // unclamped hot spot. For example, left 100, right 200 and width 99 give center 150, half
        // 49, and a span of 101..199.
        if (width != 0) {
            int widthCoordinate = (right - left) / 2 + left;
            width = width / 2;
            left = widthCoordinate - width;
            right = widthCoordinate + width;
        }

        if (height != 0) {
            int heightCoordinate = (bottom - top) / 2 + top;
            height = height / 2;
            top = heightCoordinate - height;
            bottom = heightCoordinate + height;
        }

        list.get(index).setOuterRect(Math.max(0, left), Math.max(0, top), Math.max(0, right), Math.max(0, bottom));
        LogUtils.d("index " + index + ", " + button + ", hotSpot = " + list.get(index).getHotSpot() + ", outer = " + list.get(index).getOuterRect());
    }

    /**
     *
     * @params root: The root container of the current interface
     * @params viewList: All the TargetView need computes
     * @params startX: The x value of the start point set by the developer, if not, it is zero
     * @params startY: The Y value of the start point set by the developer, if not, it is zero
     * @params width: The width of the outer boundary set by the developer, if not, it is zero
     * @params height: The height of the outer boundary set by the developer, if not, it is zero
     * method function: All ball starting point, end point and outer boundary unify a set of rules
     */
    public static void unitedTargetAxis(ViewGroup root, List<TargetView> viewList, int startX, int startY, int width, int height) {
        // Rects come straight from the visible rect, without re-centering or clamping, so they can
        // be negative. The visibility check here ignores ancestors and the window. width and
        // height apply one size to every target.
        if (root.getVisibility() != View.VISIBLE || root.getAlpha() == 0.0f) {
            for (TargetView viewTarget : viewList) {
                viewTarget.getHotSpot().setEmpty();
                viewTarget.getOuterRect().setEmpty();
            }
            return;
        }
        Rect parent = new Rect();
        root.getGlobalVisibleRect(parent);

        int left, top, right, bottom;
        for (TargetView viewTarget : viewList) {
            View objectView = viewTarget.getTargetView();

            if (objectView.getVisibility() != View.VISIBLE || objectView.getAlpha() == 0.0f) {
                viewTarget.getHotSpot().setEmpty();
                viewTarget.getOuterRect().setEmpty();
                continue;
            }

            Rect rect = new Rect();
            if (!objectView.getGlobalVisibleRect(rect)) {
                viewTarget.getHotSpot().setEmpty();
                viewTarget.getOuterRect().setEmpty();
                continue;
            }
            left = rect.left - parent.left;
            top = rect.top - parent.top;
            right = left + rect.width();
            bottom = top + rect.height();
            viewTarget.setHotSpot(left, top, right, bottom);
            if (width != 0) {
                int widthCoordinate = (right - left) / 2 + left;
                int halfWidth = width / 2;
                left = widthCoordinate - halfWidth;
                right = widthCoordinate + halfWidth;
            }

            if (height != 0) {
                int heightCoordinate = (bottom - top) / 2 + top;
                int halfHeight = height / 2;
                top = heightCoordinate - halfHeight;
                bottom = heightCoordinate + halfHeight;
            }

            viewTarget.setOuterRect(left, top, right, bottom);
        }
    }

    /**
     * Obtain the buttons of the bbk title so that they can be hover targets.
     * @params bbkTitleView: The bbk title view
     * @params bbkTitleList: All the TargetView on the bbk title
     * method function: Get the corresponding buttons in the bbk title.
     */
    public static void updateBbkTitleView(View bbkTitleView, Map<View, List<TargetView>> bbkTitleList) {
        // Acts only on a title view already registered as a key in the map.
        if (!ObjectUtils.isBbkTitleView(bbkTitleView) || !bbkTitleList.containsKey(bbkTitleView)) {
            LogUtils.e("Illegal params, can't update BbkTitleView!");
            return;
        }

        ViewGroup bbkActionBar = (ViewGroup) bbkTitleView;
        List<TargetView> separateViewList = bbkTitleList.get(bbkTitleView);
        if (separateViewList == null) {
            separateViewList = new ArrayList<>();
        }
        // Cleared in place so that anyone holding this list sees the rebuilt targets. Earlier
        // targets are discarded even if the children have not changed.
        separateViewList.clear();

        // Children 1 and 2 are taken as the left and right button groups. getChildAt returns null
        // for a missing index. A child that is not a ViewGroup throws ClassCastException.
        ViewGroup leftButton = (ViewGroup) bbkActionBar.getChildAt(1);
        ViewGroup rightButton = (ViewGroup) bbkActionBar.getChildAt(2);

        // One scene instance is shared by every target of this title.
        SegmentScene scene = new SegmentScene();
        if (leftButton != null) {
            for (int i = 0; i < leftButton.getChildCount(); i++) {
                View view = leftButton.getChildAt(i);
                TargetView target = new TargetView(view, dpToPx(36),
                        dpToPx(36), dpToPx(8), 1.0f, scene, bbkActionBar);
                separateViewList.add(target);
            }
        }

        if (rightButton != null) {
            for (int i = 0; i < rightButton.getChildCount(); i++) {
                View view = rightButton.getChildAt(i);
                TargetView target = new TargetView(view, dpToPx(36),
                        dpToPx(36), dpToPx(8), 1.0f, scene, bbkActionBar);
                separateViewList.add(target);
            }
        }
        bbkTitleList.put(bbkTitleView, separateViewList);
        LogUtils.d("Update BbkTitleView = " + bbkTitleView + ", size is = " + separateViewList.size());
    }

    /**
     * Obtain the navigation button and the menu buttons of the navigation title so that they can be hover targets.
     * @params navigationToolBar: The navigation title view
     * @params navigationTitleList: All the TargetView on the navigation title
     * method function: Get the corresponding buttons in the navigation title.
     */
    public static void updateNavigationTitle(View navigationToolBar, Map<View, List<TargetView>> navigationTitleList) {
        if (!ObjectUtils.isNavigationTitle(navigationToolBar) || !navigationTitleList.containsKey(navigationToolBar)) {
            LogUtils.e("Illegal params, can't update Navigation title!");
            return;
        }

        ViewGroup navigationToolBarView = (ViewGroup) navigationToolBar;
        List<TargetView> separateViewList = navigationTitleList.get(navigationToolBar);
        if (separateViewList == null) {
            separateViewList = new ArrayList<>();
        }
        separateViewList.clear();

        SegmentScene scene = new SegmentScene();
        View navigationButton = null;
        View navigationMainMenu = null;
        for (int i = 0; i < navigationToolBarView.getChildCount(); i++) {
            View view = navigationToolBarView.getChildAt(i);
            // When several children match, the last match wins. Only one button and one menu are
            // kept.
            if (view instanceof AppCompatImageButton) {
                navigationButton = view;
            }
            if (ObjectUtils.isNavigationMenu(view)) {
                navigationMainMenu = view;
            }
        }
        if (navigationButton != null) {
            TargetView navigationTarget = new TargetView(navigationButton, dpToPx(36),
                    dpToPx(36), dpToPx(8), 1.0f, scene, navigationToolBarView);
            separateViewList.add(navigationTarget);
        }

        if (navigationMainMenu != null) {
            // Each menu child becomes a target after the button, so the list order is button
            // first, then menu items.
            for (int i = 0; i < ((ViewGroup) navigationMainMenu).getChildCount(); i++) {
                View view = ((ViewGroup) navigationMainMenu).getChildAt(i);
                TargetView target = new TargetView(view, dpToPx(36),
                        dpToPx(36), dpToPx(8), 1.0f, scene, navigationToolBarView);
                separateViewList.add(target);
            }
        }
        navigationTitleList.put(navigationToolBar, separateViewList);
        LogUtils.d("Update NavigationTitle = " + navigationToolBar + ",  size is " + separateViewList.size());
    }

    /**
     * Same rebuild as updateNavigationTitle, for views accepted by ObjectUtils.isVToolbar, with
     * the menu found through ObjectUtils.isVActionMenuInternal.
     */
    public static void updateVToolbar(View vToolbar, Map<View, List<TargetView>> toolbarList) {
        if (!ObjectUtils.isVToolbar(vToolbar) || !toolbarList.containsKey(vToolbar)) {
            LogUtils.e("Illegal params, can't update VToolbar!");
            return;
        }

        ViewGroup navigationToolBarView = (ViewGroup) vToolbar;
        List<TargetView> separateViewList = toolbarList.get(vToolbar);
        if (separateViewList == null) {
            separateViewList = new ArrayList<>();
        }
        separateViewList.clear();

        SegmentScene scene = new SegmentScene();
        View navigationButton = null;
        View navigationMainMenu = null;
        for (int i = 0; i < navigationToolBarView.getChildCount(); i++) {
            View view = navigationToolBarView.getChildAt(i);
            if (view instanceof AppCompatImageButton) {
                navigationButton = view;
            }
            if (ObjectUtils.isVActionMenuInternal(view)) {
                navigationMainMenu = view;
            }
        }
        if (navigationButton != null) {
            TargetView navigationTarget = new TargetView(navigationButton, dpToPx(36),
                    dpToPx(36), dpToPx(8), 1.0f, scene, navigationToolBarView);
            separateViewList.add(navigationTarget);
        }

        // A matching menu that is not a ViewGroup adds no targets.
        if (navigationMainMenu instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) navigationMainMenu).getChildCount(); i++) {
                View view = ((ViewGroup) navigationMainMenu).getChildAt(i);
                TargetView target = new TargetView(view, dpToPx(36),
                        dpToPx(36), dpToPx(8), 1.0f, scene, navigationToolBarView);
                separateViewList.add(target);
            }
        }
        toolbarList.put(vToolbar, separateViewList);
        LogUtils.d("Update VToolbar = " + vToolbar + ", size is " + separateViewList.size());
    }

    /**
     * Same rebuild pattern, for views accepted by ObjectUtils.isVivoTitleView, with the menu found
     * through ObjectUtils.isActionMenuInternal.
     */
    public static void updateVivoTitleView(View vivoTitleView, Map<View, List<TargetView>> vivoTitleList) {
        if (!ObjectUtils.isVivoTitleView(vivoTitleView) || !vivoTitleList.containsKey(vivoTitleView)) {
            LogUtils.e("Illegal params, can't update VivoTitleView!");
            return;
        }
        ViewGroup vivoActionBarView = (ViewGroup) vivoTitleView;
        List<TargetView> separateViewList = vivoTitleList.get(vivoTitleView);
        if (separateViewList == null) {
            separateViewList = new ArrayList<>();
        }
        separateViewList.clear();

        SegmentScene scene = new SegmentScene();
        View vivoButton = null;
        View vivoMainMenu = null;
        for (int i = 0; i < vivoActionBarView.getChildCount(); i++) {
            View view = vivoActionBarView.getChildAt(i);
            if (view instanceof AppCompatImageButton) {
                vivoButton = view;
            }
            if (ObjectUtils.isActionMenuInternal(view)) {
                vivoMainMenu = view;
            }
        }
        if (vivoButton != null) {
            TargetView vivoTarget = new TargetView(vivoButton, dpToPx(36),
                    dpToPx(36), dpToPx(8), 1.0f, scene, vivoActionBarView);
            separateViewList.add(vivoTarget);
        }

        if (vivoMainMenu instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vivoMainMenu).getChildCount(); i++) {
                View view = ((ViewGroup) vivoMainMenu).getChildAt(i);
                TargetView target = new TargetView(view, dpToPx(36),
                        dpToPx(36), dpToPx(8), 1.0f, scene, vivoActionBarView);
                separateViewList.add(target);
            }
        }
        vivoTitleList.put(vivoTitleView, separateViewList);
        LogUtils.d("Update VivoTitleView = " + vivoTitleView + ", size is " + separateViewList.size());
    }
}
