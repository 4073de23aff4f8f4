/*
 * Binds a grid of page thumbnails, each drawn from a BitItem whose index is passed to ImageLoader
 * and printed as index + 1, and whose checked flag mirrors the cell's CheckBox. Items with index
 * -1 are placeholders: notifyDataSetChanged first strips them, then appends a count that depends
 * on long-picture mode and orientation, and getView draws each one as a blank spacer. The layout
 * and view ids come from appType and isLongPic, and long pictures get no checkbox. A tap flips
 * both the CheckBox and the BitItem, updates the spoken description, then calls the CheckListner.
 */
package com.syrotro.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.ui.device.NightModeHelper;

import com.syrotro.office.home.ui.R;
import com.syrotro.utils.DpPxUtils;

import emo.main.MainApp;
import emo.main.thumbnail.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

public class AmountPicAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's own list, not a copy: placeholders added here and taps that flip checked are
     * seen by anyone else holding it, and getBitItems returns it with placeholders included.
     */
    private ArrayList<BitItem> bitItems;
    /**
     * Read once in the constructor; 2 picks the pg layouts, and 1 picks the wp view ids and the
     * 150 dp spacer.
     */
    int appType;
    /**
     * When true, each bound CheckBox gets the animated drawable for its state.
     */
    boolean needAnimation;
    CheckListner checkListner;
    private boolean isFirstEnter = true;

    public void setNeedAnimation(boolean need) {
        needAnimation = need;
    }

    private void setImagetView(int index, final ImageView imageView) {
        ImageLoader.getInstance().loadImage(index, imageView);
    }

    public interface CheckListner {
        void checkChange();
    }

    public AmountPicAdapter(@NonNull Context context, ArrayList<BitItem> data, GridView gv, boolean islong) {
        super();
        this.bitItems = data;
        this.context = context;
        this.isLongPic = islong;
        appType = MainApp.getInstance().getAppType();
    }

    public ArrayList<BitItem> getBitItems() {
        return bitItems;
    }

    /**
     * Its initializer runs before the constructor body, so the constructor's argument is the value
     * that holds.
     */
    private boolean isLongPic = false;

    public void setLongPic(boolean islong) {
        this.isLongPic = islong;
    }

    @Override
    public int getCount() {
        // Includes the placeholders, so the grid lays out their cells too.
        return bitItems.size();
    }

    @Override
    public BitItem getItem(int position) {
        return bitItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * While true, adjustEmptyView removes placeholders and adds none.
     */
    private boolean isPgSelecting;

    public void setPgSelecting(boolean pgSelecting) {
        this.isPgSelecting = pgSelecting;
    }

    /**
     * Inflates the empty layout with no parent and adds a full-width spacer: 70 dp for long
     * pictures, else 90 dp, or 150 dp when appType is 1. If the layout is not a ViewGroup, or
     * adding throws, the bare inflated view is returned.
     */
    private View getAjustView() {
        View emptyView = LayoutInflater.from(context).inflate(R.layout.yozo_ui_empty_view, null);
        try {
            RelativeLayout item = new RelativeLayout(context);
            if (emptyView instanceof ViewGroup) {
                int heightDp;
                if (isLongPic) {
                    heightDp = 70;
                }else {
                    heightDp = 90;
                    if (appType == 1) {
                        heightDp = 150;
                    }
                }
                ((ViewGroup) emptyView).addView(item, ViewGroup.LayoutParams.MATCH_PARENT, DpPxUtils.dip2px(context, heightDp));
            }
        } catch (Exception e) {
        }
        return emptyView;
    }

    private void removeAllEmptyBit() {
        // 去除 index==-1 的占位项
        Iterator<BitItem> iterator = bitItems.listIterator();
        while (iterator.hasNext()) {
            BitItem next = iterator.next();
            // Removing through the iterator avoids the ConcurrentModificationException that
            // removing from the list during a for-each loop would raise.
            if (next.index == -1) iterator.remove();
        }
    }

    /**
     * Strips old placeholders before adding, so repeated calls do not stack them, then appends one
     * for long pictures, four in landscape and two otherwise. Every entry added in one call is the
     * same BitItem object, with checked true.
     */
    public void adjustEmptyView() {
        try {
            removeAllEmptyBit();
            if (isPgSelecting) return;
            BitItem bitItem;
            if (isLongPic) {
                bitItem = new BitItem(-1, true);
                bitItems.add(bitItem);
            } else {
                final int orientation = context.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    bitItem = new BitItem(-1, true);
                    bitItems.add(bitItem);
                    bitItems.add(bitItem);
                    bitItems.add(bitItem);
                } else {
                    bitItem = new BitItem(-1, true);
                    bitItems.add(bitItem);
                }
                // Reached in both orientations, bringing landscape to 3 + 1 = 4 entries and
                // portrait to 1 + 1 = 2.
                bitItems.add(bitItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds half up: at density 2.75, 90 dp gives 247.5 + 0.5 = 248 px.
     */
    public int dpToPx(int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new view is inflated on every call and convertView is never read, so no state carries
        // over between cells; placeholders return the spacer before any thumbnail layout is
        // inflated.
        final BitItem item = bitItems.get(position);
        if (item.index == -1) {
            View ajustView = getAjustView();
            if (ajustView != null) return ajustView;
        }
        View view;
        // appType 2 takes the pg layouts and every other value the wp ones, in both long-picture
        // and thumbnail mode.
        if (isLongPic) {
            if (appType == 2)
                view = LayoutInflater.from(context).inflate(R.layout.ui_thumbnail_longpic_preview_grid_pg_item, null);
            else
                view = LayoutInflater.from(context).inflate(R.layout.ui_thumbnail_longpic_preview_grid_wp_item, null);
        } else {
            if (appType == 2)
                view = LayoutInflater.from(context).inflate(R.layout.yozo_ui_pg_layout_item, null);
            else {
                view = LayoutInflater.from(context).inflate(R.layout.yozo_ui_pic_lay_item, null);
            }
        }
        // Long pictures only load the image; they get no click listener, check state or
        // accessibility text.
        if (isLongPic) {
            ImageView mImageView = view.findViewById(appType == 1 ? R.id.ui_longpic_preview_wp_item_image : R.id.ui_longpic_preview_item_image);
            mImageView.setTag(item.index);
            setImagetView(item.index, mImageView);
        } else {
            if (appType == 1) {
                ImageView mImageView = view.findViewById(R.id.ui_item_image_wp);
                mImageView.setTag(item.index);
                setImagetView(item.index, mImageView);
                CheckBox item_select = view.findViewById(R.id.ui_item_select_stroke_wp);
                NightModeHelper.setViewNightMode(context, item_select, 0);
                CheckBox finalItem_select = item_select;
                // Replaces any animated drawable with the static one, then flips the CheckBox and
                // the BitItem, each from its own current value; they stay equal because binding
                // set the box from item.checked.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalItem_select.setBackground(context.getResources().getDrawable(R.drawable.vigour_btn_check_withoutpart_light));
                        finalItem_select.setChecked(!finalItem_select.isChecked());
                        item.setChecked(!item.checked);
                        // 读屏描述随选中状态更新
                        v.setContentDescription((item.checked? context.getResources().getString(R.string.yozo_ui_content_description_selected_pic) :
                                context.getResources().getString(R.string.yozo_ui_content_description_unselected_pic)) + String.valueOf(position+1));
                        // The delegate reads item.checked each time a node is built, so the action
                        // label says deselect while checked and select otherwise.
                        v.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                            @Override
                            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                                super.onInitializeAccessibilityNodeInfo(host, info);
                                String redirect = item.checked ? context.getResources().getString(R.string.yozo_ui_content_description_deselect) : context.getResources().getString(R.string.yozo_ui_content_description_select);
                                AccessibilityNodeInfo.AccessibilityAction pdfAccessibilityAction = new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, redirect);
                                info.addAction(pdfAccessibilityAction);
                            }
                        });
                        // Called after the flip, so the listener reads the new state.
                        if (checkListner != null) {
                            checkListner.checkChange();
                        }
                    }
                });

                ((CheckBox) view.findViewById(R.id.ui_item_number_wp)).setText(item.index + 1 + "");
                // Taken from the model, so a rebuilt cell shows the stored selection.
                item_select.setChecked(item.checked);
                if (needAnimation) {
                    setCheckbox(item_select, item_select.isChecked());
                }
            } else {

                // Same wiring as the appType 1 branch, using the ui_item_* ids; appType 2 lands
                // here with its pg layout.
                ImageView mImageView = view.findViewById(R.id.ui_item_image);
                mImageView.setTag(item.index);
                setImagetView(item.index, mImageView);
                CheckBox item_select = view.findViewById(R.id.ui_item_select_stroke);
                CheckBox finalItem_select = item_select;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalItem_select.setBackground(context.getResources().getDrawable(R.drawable.vigour_btn_check_withoutpart_light));
                        finalItem_select.setChecked(!finalItem_select.isChecked());
                        item.setChecked(!item.checked);
                        // 读屏描述随选中状态更新
                        v.setContentDescription((item.checked? context.getResources().getString(R.string.yozo_ui_content_description_selected_pic) :
                                context.getResources().getString(R.string.yozo_ui_content_description_unselected_pic)) + String.valueOf(position+1));
                        v.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                            @Override
                            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                                super.onInitializeAccessibilityNodeInfo(host, info);
                                String redirect = item.checked ? context.getResources().getString(R.string.yozo_ui_content_description_deselect) : context.getResources().getString(R.string.yozo_ui_content_description_select);
                                AccessibilityNodeInfo.AccessibilityAction pdfAccessibilityAction = new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, redirect);
                                info.addAction(pdfAccessibilityAction);
                            }
                        });
                        if (checkListner != null) {
                            checkListner.checkChange();
                        }
                    }
                });

                ((CheckBox) view.findViewById(R.id.ui_item_number)).setText(item.index + 1 + "");
                item_select.setChecked(item.checked);
                if (needAnimation) {
                    setCheckbox(item_select, item_select.isChecked());
                }
            }

            // 长图没有复选框，只有普通缩略图设置读屏描述
            view.setContentDescription((item.checked? context.getResources().getString(R.string.yozo_ui_content_description_selected_pic) :
                    context.getResources().getString(R.string.yozo_ui_content_description_unselected_pic)) + String.valueOf(position+1));
            // The description uses position + 1 while the number label uses index + 1; for
            // position 0 the description ends in "1".
            view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    String redirect = item.checked ? context.getResources().getString(R.string.yozo_ui_content_description_deselect) : context.getResources().getString(R.string.yozo_ui_content_description_select);
                    AccessibilityNodeInfo.AccessibilityAction pdfAccessibilityAction = new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, redirect);
                    info.addAction(pdfAccessibilityAction);
                }
            });
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Padding is rebuilt before observers hear of the change, so the grid sees the final
        // count; edits to the list need this call to get their placeholders.
        adjustEmptyView();
        super.notifyDataSetChanged();
    }

    /**
     * Swaps the list without padding it; placeholders appear only after the next
     * notifyDataSetChanged.
     */
    public void setItems(ArrayList<BitItem> data) {
        this.bitItems = data;
    }

    public void setCheckListner(CheckListner checkListner) {
        this.checkListner = checkListner;
    }


    /**
     * Starts the on or off animated check drawable on the box; any failure, such as the drawable
     * not being an AnimatedVectorDrawable, leaves the previous background.
     */
    private void setCheckbox(CheckBox cb, boolean isChecked) {
        try {
            AnimatedVectorDrawable avd = (AnimatedVectorDrawable) context.getResources().getDrawable(isChecked ? R.drawable.vigour_btn_check_withoutpart_light_anim_on : R.drawable.vigour_btn_check_withoutpart_light_anim_off);
            cb.setBackground(avd);
            avd.start();
        } catch (Exception ignored) {
        }

    }

    /**
     * index is the page position passed to ImageLoader and shown as index + 1; -1 marks a
     * grid-padding placeholder.
     */
    public static class BitItem {
        int index;
        boolean checked;

        public BitItem(int index, boolean checked) {
            this.index = index;
            this.checked = checked;
        }

        public int getIndex() {
            return index;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

}
