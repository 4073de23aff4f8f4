/*
 * Turns a list of MainApp.WPDocumentStructureParam entries into tree nodes and binds each visible
 * node to a list row. setData parses the entries with DocumentStructureParser, which fills OrgBean
 * objects and returns a position map, then rebuilds the inherited all-node and visible-node lists
 * and refreshes the list. getConvertView fills one row with an icon, name, level-based styling and
 * accessibility actions, and attaches a click listener to the icon area. That listener calls the
 * inherited expandOrCollapseNode and then the optional OnExpandOrCollapseListener, so outside code
 * can react after the tree changes.
 */
package com.draletia.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotro.ui.device.NightModeHelper;
import app.compat.AccessibilityHelper;

import com.draletia.bean.OrgBean;
import com.draletia.utils.DocumentStructureParser;
import com.draletia.utils.Node;
import com.draletia.utils.TreeHelper;
import com.draletia.utils.adapter.TreeListViewAdapter;
import com.syrotro.office.base.R;
import com.syrotro.utils.VivoPhoneToolsUtil;

import emo.main.MainApp;
import emo.main.SystemConfig;

import java.util.ArrayList;
import java.util.List;

public class SimpleTreeListViewAdapter<T> extends TreeListViewAdapter<T> {

    /**
     * Stored because setData rebuilds the node tree after construction and must use the same
     * expand depth the base class was given.
     */
    public int defaultExpandLevel;

    public SimpleTreeListViewAdapter(Context context, ListView listView, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        super(context, listView, datas, defaultExpandLevel);
        this.defaultExpandLevel = defaultExpandLevel;
    }

    /**
     * Replaces the text's accessibility delegate with one that offers a "go to" click action. The
     * icon area is only adjusted when the node has an icon: it is labelled "collapse" or "expand"
     * depending on its state, or hidden from accessibility when the node has no children.
     */
    private void setContentDescriptionSetting(Node node, int position, View convertView, ViewGroup parent, ViewHolder viewHolder) {
        viewHolder.mText.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
                        mContext.getResources().getString(R.string.yozo_ui_content_description_goto)));
            }
        });
        LinearLayout linearLayout = convertView.findViewById(R.id.item_image_range);
        if (node.getIcon() != -1) {
            linearLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            viewHolder.mIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            // For example, an expanded node with two children gets the "collapse" label, because a
            // click on the area would collapse it.
            if (node.getChildren().size() > 0 && node.isExpend()) {
                String string = mContext.getResources().getString(R.string.yozo_ui_content_description_collapse);
                AccessibilityHelper.setContentDescriptionWithSuffix(mContext, linearLayout, string);
                linearLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
                                string));
                    }
                });
            } else if (node.getChildren().size() > 0 && !node.isExpend()) {
                String string = mContext.getResources().getString(R.string.yozo_ui_content_description_expand);
                AccessibilityHelper.setContentDescriptionWithSuffix(mContext, linearLayout, string);
                linearLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
                                string));
                    }
                });
            } else {
                linearLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                viewHolder.mIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        }
    }

    @Override
    public View getConvertView(final Node node, final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated only when the list has no view to reuse, and its holder is kept in
        // the view's tag. The read-only layout is picked from the app state at inflate time.
        if (convertView == null) {
            if (MainApp.getInstance().isReadOnlyView()) {
                convertView = mInflater.inflate(R.layout.doucment_structure_list_item_read_only, parent,
                        false);
            } else {
                convertView = mInflater.inflate(R.layout.doucment_structure_list_item, parent,
                        false);
            }
            viewHolder = new ViewHolder();
            viewHolder.mIcon = (ImageView) convertView
                    .findViewById(R.id.item_icon);
            viewHolder.mText = (TextView) convertView
                    .findViewById(R.id.item_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Night mode is applied on every bind because a reused row may have been styled for
        // another node.
        NightModeHelper.setViewNightMode(convertView.getContext(), viewHolder.mIcon, 0);
        // An icon id of -1 means the node has no icon. INVISIBLE keeps the icon's space, so text
        // in rows with and without icons stays aligned.
        if (node.getIcon() == -1) {
            viewHolder.mIcon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.mIcon.setVisibility(View.VISIBLE);
            viewHolder.mIcon.setImageResource(node.getIcon());
        }
        viewHolder.mText.setText(node.getName());
        // Top-level rows use font weight 65 and the struct text color, and deeper rows use 55 and
        // the 333333 color.
        if (node.getLevel() == 0) {
            VivoPhoneToolsUtil.setFontWeight(viewHolder.mText, 65);//设置文字字重
            viewHolder.mText.setTextColor(viewHolder.mText.getContext().getResources().getColor(R.color.yozo_ui_struct_text_color));
        } else {
            VivoPhoneToolsUtil.setFontWeight(viewHolder.mText, 55);
            viewHolder.mText.setTextColor(viewHolder.mText.getContext().getResources().getColor(R.color.yozo_ui_text_color_333333));
        }
        viewHolder.mText.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
                        mContext.getResources().getString(R.string.yozo_ui_content_description_goto)));
            }
        });

        if (SystemConfig.DESK) {
            viewHolder.mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.yozo_office_catalog_item_text_size));
        }

        // A new listener is attached on every bind, so a reused row toggles the node it now shows
        // and not the node it showed before.
        final int nodeId = node.getId();
        LinearLayout linearLayout = convertView.findViewById(R.id.item_image_range);
        linearLayout.setOnClickListener(new ListImageOnClickListener(nodeId));
        setContentDescriptionSetting(node, position, convertView, parent, viewHolder);
        return convertView;
    }

    /**
     * The old position map is cleared, then replaced by the map returned from doParse, which also
     * fills list with OrgBean entries.
     */
    public void setData(List<MainApp.WPDocumentStructureParam> syPrmiMap) {
        treeNodePosInDocument.clear();
        List<OrgBean> list = new ArrayList<OrgBean>();
        DocumentStructureParser parser = new DocumentStructureParser(syPrmiMap, list);
        treeNodePosInDocument = parser.doParse();
        // If sorting throws, the trace is printed and mAllNodes keeps its previous value, which is
        // then filtered again.
        try {
            mAllNodes = TreeHelper.getSortedNodes(list, defaultExpandLevel);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Only nodes whose ancestors are expanded should be shown, so the visible list is
        // recomputed from the full list.
        mVisibleNodes = TreeHelper.filterVisibleNodes(mAllNodes);
        this.notifyDataSetChanged();
    }

    public void setOnExpandOrCollapseListener(OnExpandOrCollapseListener listener) {
        this.mOnExpandOrCollapseListener = listener;
    }

    /**
     * Null until set, and the click listener checks for null before calling it.
     */
    private SimpleTreeListViewAdapter.OnExpandOrCollapseListener mOnExpandOrCollapseListener = null;

    public interface OnExpandOrCollapseListener {
        void onExpandOrCollapse();
    }

    /**
     * Holds one node id per row and toggles that node when the icon area is clicked.
     */
    public class ListImageOnClickListener implements View.OnClickListener {
        private int nodeId;

        public ListImageOnClickListener(int nodeId) {
            this.nodeId = nodeId;
        }

        @Override
        public void onClick(View v) {
            // The toggle runs before the callback, so the listener sees the updated tree.
            expandOrCollapseNode(nodeId);
            if (mOnExpandOrCollapseListener != null) {
                mOnExpandOrCollapseListener.onExpandOrCollapse();
            }
        }
    }

    /**
     * Caches a row's icon and text views so that reused rows skip findViewById.
     */
    private class ViewHolder {
        ImageView mIcon;
        TextView mText;
    }
}
