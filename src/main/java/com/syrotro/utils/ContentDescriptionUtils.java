/*
 * Adjusts how Android accessibility services see views. It checks whether touch exploration is
 * active, builds content descriptions that end in a button suffix, sets window titles, and
 * installs View.AccessibilityDelegate objects that rewrite node info or suppress event text. A
 * view holds one delegate, so calling two of the delegate methods here on the same view keeps only
 * the later one's behaviour. The delegate code does not run when a method here is called; it runs
 * each time the framework builds node info or dispatches an event for that view.
 */
package com.syrotro.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.ui.device.StringRes2;

import com.syrotro.office.home.ui.R;

public class ContentDescriptionUtils {

    private static final String LOGTAG = "ContentDescriptionUtils";


    public static boolean isTalkBackEnabled(Context context){
        return isTalkBackEnabled1(context);
    }

    /**
     * Returns true only when accessibility is enabled and touch exploration is on. An enabled
     * service that does not use touch exploration still gives false.
     */
    public static boolean isTalkBackEnabled1(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean accessibilityEnabled = am.isEnabled();
        boolean exploreByTouchEnabled = am.isTouchExplorationEnabled();
        return accessibilityEnabled && exploreByTouchEnabled;
    }


    /**
     * The description is the view's current text followed directly by the resource suffix, with no
     * separator added here. It is a snapshot, so a later setText does not update it.
     */
    public static void setButtonType(TextView textView,Context context) {
        textView.setContentDescription(new StringBuilder(textView.getText().toString()).
                append(context.getResources().getString(R.string.yozo_ui_content_description_button_txt)));

    }
    /**
     * Same joining as setButtonType, but it takes the text as a parameter and reads the suffix
     * from StringRes2 instead of R, so it works on any View.
     */
    public static void setButtonType0(Context context,View view,String content) {
        view.setContentDescription(new StringBuilder(content).
                append(context.getResources().getString(StringRes2.yozo_ui_content_description_button_txt)));

    }

    /**
     * Only the reported class name changes, to Button, so services announce a button role. super
     * runs first, so every other node field keeps the value the view filled in.
     */
    public static void setButtonType2(View btnView) {

        btnView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Button.class.getName());
            }
        });
    }

    /**
     * Runs after super so these values override the view's own. The node is marked non-checkable,
     * and on API 30 and later, where setStateDescription exists, the state text is blanked, so a
     * checked or selected state is not announced with the button role.
     */
    public static void setButtonTypeAndClearSelectType(View btnView) {

        btnView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Button.class.getName());
                info.setCheckable(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    info.setStateDescription("");
                }
            }
        });
    }

    /**
     * After super fills the node, an empty string is stored in its extras under the
     * roleDescription key, overwriting any value the view put there. The class name and the other
     * fields stay as super set them.
     */
    public static void setRoleDescriptionNull(View btnView) {
        btnView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription","");
            }
        });
    }

    /**
     * Adds an action with the standard ACTION_CLICK id and tipStr as its label, so services that
     * read action labels speak tipStr as the click hint. tipStr is captured once, when this method
     * runs.
     */
    public static void setCustomizedClickTip(View view, final String tipStr){
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,tipStr));
            }
        });

    }

    /**
     * The title is the application name, or the atom variant when VivoUtils.isAtomNote reports
     * true for this activity.
     */
    public static void setPageTitleForActivity(Activity activity) {
        CharSequence pageTitle = null;
        if (activity != null && !VivoUtils.isAtomNote(activity)) {
            pageTitle = activity.getResources().getString(R.string.yozo_ui_application_name);
        } else {
            pageTitle = activity.getResources().getString(R.string.yozo_ui_application_name_atom);
        }
        activity.setTitle(pageTitle);
    }


    /**
     * Makes the same name choice as setPageTitleForActivity, resolved against the given context,
     * and applies it to the dialog's title.
     */
    public static void setPageTitleForDialog(Dialog dialog, Context context) {

        CharSequence pageTitle = null;
        if (context != null && !VivoUtils.isAtomNote(context)) {
            pageTitle = context.getResources().getString(R.string.yozo_ui_application_name);
        } else {
            pageTitle = context.getResources().getString(R.string.yozo_ui_application_name_atom);

        }
        dialog.setTitle(pageTitle);
    }

    /**
     * A null view is ignored. Otherwise the node reports the TextView class, so the view is
     * announced as plain text rather than by its own class.
     */
    public static void setTextViewType(View view) {
        if(view!=null){
            view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClassName(TextView.class.getName());
                }
            });
        }
    }

    /**
     * Every override only calls super, so the view behaves as it would with the default delegate.
     * The effect is to replace any delegate installed earlier by the other methods here.
     */
    public static void setImportant(View view){
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
            }

            @Override
            public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                return super.dispatchPopulateAccessibilityEvent(host, event);
            }

            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onInitializeAccessibilityEvent(host, event);
            }

            @Override
            public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onPopulateAccessibilityEvent(host, event);
            }
        });

    }

    public static void setUnImportant(View view){
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
            }

            @Override
            public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                // Returns false without calling super, so the view adds none of its own text, or
                // its children's text, to the events it dispatches. Node info is still built
                // normally.
                return false;
            }

            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onInitializeAccessibilityEvent(host, event);
            }

            @Override
            public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onPopulateAccessibilityEvent(host, event);
            }
        });

    }

    /**
     * Unlike setUnImportant, the node-info and event-init callbacks also skip super. The view
     * therefore fills no text, class or actions into its node, and its events carry no content
     * from it.
     */
    public static void setUnImportantDistrict(View view){
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            }

            @Override
            public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                return false;
            }

            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            }

            @Override
            public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            }
        });

    }

    /**
     * Acts only when the layout manager is a GridLayoutManager. Other layout managers keep what
     * super produced. The cast of host holds because this delegate is installed only on the given
     * RecyclerView.
     */
    public static void setListNumFormat(RecyclerView recyclerView){
        recyclerView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                RecyclerView.LayoutManager layoutManager = ((RecyclerView) host).getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    int spanCount = gridLayoutManager.getSpanCount();
                    int count = gridLayoutManager.getItemCount();
                    // Ceiling division: 7 items in 3 spans give 2 + 1 = 3 rows, while 6 items give
                    // exactly 2. GridLayoutManager keeps spanCount at least 1, so none of these
                    // divisions is by zero.
                    int rowCount = (count / spanCount) + (count % spanCount > 0 ? 1 : 0);

                    // Stays -1 when the node has no item info. Java's truncating division then
                    // gives row 0 and column -1 below.
                    int currentElementPos = -1;
                    AccessibilityNodeInfo.CollectionItemInfo itemInfo = info.getCollectionItemInfo();
                    if (itemInfo != null) {
                        currentElementPos = itemInfo.getRowIndex() * spanCount + itemInfo.getColumnIndex();
                    }
                    int rowIndexSelf = currentElementPos / spanCount;
                    int columnIndexSelf = currentElementPos % spanCount;
                    // The column count is the number of items from this row onward, capped at
                    // spanCount. With 7 items and 3 spans, position 6 is row 2, giving min(7 - 6,
                    // 3) = 1; row 0 gives min(7, 3) = 3.
                    int colSpan = Math.min(count - rowIndexSelf * spanCount, spanCount);

                    // Reports rowCount rows of colSpan columns, with no selection mode.
                    AccessibilityNodeInfo.CollectionInfo collectionInfo = AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, colSpan, false, AccessibilityNodeInfo.CollectionInfo.SELECTION_MODE_NONE);
                    info.setCollectionInfo(collectionInfo);
                    if (itemInfo != null) {
                        // Rebuilds the item info from the flattened position, spanning one row and
                        // one column and not marked as a heading.
                        AccessibilityNodeInfo.CollectionItemInfo collectionItemInfo = AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndexSelf, 1, columnIndexSelf, 1, false);
                        info.setCollectionItemInfo(collectionItemInfo);
                    }
                }
            }
        });

    }

}
