/*
 * Shows a floating "current/total" page label while a touch moves down the visible area, and can
 * then scroll to that page. showPageLabel maps the touch's on-screen y proportionally to a page
 * index, stores it in currentPage, and places the label. scrollToCurrentPage later reads
 * currentPage, removes the label and scrolls to the top of that page. currentPage starts at 0
 * until showPageLabel sets it.
 */
package emo.wp.control;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.java.awt.Rectangle;

import layout.view.LayoutView;
import app.layout.PageLayoutView;
import emo.commonkit.font.FontCache;
import emo.simpletext.control.SimpleTextView;

public class PageNumberIndicator {

    private static PageNumberIndicator instance = new PageNumberIndicator();
    private int currentPage; // 当前页
    private int pageCount; // 页码数
    /**
     * Created lazily by updateLabel and dropped by scrollToCurrentPage, so each new drag builds a
     * new TextView.
     */
    private TextView pageLabel; // 页码显示框
    private int labelHeight = 40; // 页码框的高度

    /**
     * Height of visible area given to each page, used to turn a touch y into a page index.
     */
    private float pageHeight;
    private int labelWidth = 0;

    private Rectangle visibleRect; // 可见区域

    // 根据字串长度更新页码显示框
    private int updateLabel(Context context, String text, int padding) {
        if (pageLabel == null) {
            pageLabel = new TextView(context);
            pageLabel.setHeight(labelHeight);
            pageLabel.setTextColor(0xFFFFCC00);

            pageLabel.setTextSize(24);
            pageLabel.setTypeface(FontCache.getTypeface("Arial", 1));
            labelWidth = (int) pageLabel.getPaint().measureText(text) + padding;

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(labelWidth + 30, labelHeight);
            pageLabel.setLayoutParams(lp);
        }
        pageLabel.setText(text);

        labelWidth = (int) pageLabel.getPaint().measureText(text) + padding;
        pageLabel.setWidth(labelWidth + 30);

        pageLabel.getLayoutParams().width = labelWidth + 30;
        pageLabel.setGravity(Gravity.NO_GRAVITY);
        pageLabel.setGravity(Gravity.CENTER);
        return labelWidth;
    }

    public static PageNumberIndicator getInstance() {
        return instance;
    }

    // 跳转到当前页
    public void scrollToCurrentPage(SimpleTextView view) {
        if (pageLabel != null) {
            view.removeView(pageLabel);
            pageLabel = null;
        }

        LayoutView rootView = view.getUI().getView();
        if (rootView != null) {
            LayoutView childView = rootView.getChildView();
            if (childView != null && childView.getType() == 10) {
                PageLayoutView pv = (PageLayoutView) childView;
                LayoutView pageView = pv.getPage(currentPage);

                if (pageView != null) {
                    view.scrollTo(0, (int) (pageView.getY() * view.getZoom()));
                }
            }
        }
    }

    // 更新并显示页码域
    public boolean showPageLabel(MotionEvent e, SimpleTextView view) {
        visibleRect = view.getVisibleRect();
        pageCount = view.getPageCount();
        pageHeight = (float) visibleRect.height / pageCount;
        int y = (int) e.getY() + view.getScrollY();
        int xOfs = view.getScrollX();
        if (y <= visibleRect.y + 20) {
            y = visibleRect.y + 20;
        } else if (y >= (visibleRect.y + visibleRect.height - labelHeight - 10)) {
            y = visibleRect.y + visibleRect.height - labelHeight - 10;
        }

        currentPage = (int) (e.getY() / pageHeight);
        if (currentPage + 1 > pageCount) {
            currentPage = pageCount - 1;
        }
        currentPage = Math.max(0, currentPage);

        updateLabel(view.getContext(), String.valueOf(currentPage + 1) + "/" + String.valueOf(pageCount), 0);
        if (pageLabel.getParent() == null) {
            view.addView(pageLabel);
        }
        // The right edge sits 100 pixels in from the visible right edge; the scroll offset keeps
        // the label on screen.
        pageLabel.layout(xOfs + visibleRect.width - labelWidth - 130,
                y,
                xOfs + visibleRect.width - 100,
                y + labelHeight);

        return true;
    }
}
