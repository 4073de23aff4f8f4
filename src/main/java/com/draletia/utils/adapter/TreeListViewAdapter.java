/*
 * Turns heading params into OrgBeans and a node-id-to-offset map through DocumentStructureParser,
 * then TreeHelper builds every node and the visible ones. mAllNodes holds all nodes depth-first
 * and carries their expand state; mVisibleNodes is rebuilt from it after each toggle and backs
 * every list position. The constructor also sets the ListView's item-click listener, which finds
 * the tapped node by position when the tap happens.
 */
package com.draletia.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.draletia.bean.OrgBean;
import com.draletia.utils.DocumentStructureParser;
import com.draletia.utils.Node;
import com.draletia.utils.TreeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import emo.main.MainApp;

/**
 * A list adapter over a tree of document headings: it shows the nodes whose ancestors are
 * expanded, toggles a node on expandOrCollapseNode, and reports a tapped row with the map of
 * node ids to document offsets. Subclasses make each row's view.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    /**
     * Every tap passes the same map, keyed by node id, so node.getId() gives the heading's offset.
     */
    public interface OnTreeNodeClickListener {
        void onClick(HashMap<Integer, Long> nodeIdMap, Node node, int position);
    }

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<Node> mAllNodes;
    protected List<Node> mVisibleNodes;
    protected HashMap<Integer, Long> treeNodePosInDocument;
    private OnTreeNodeClickListener onTreeNodeClickListener;

    /**
     * datas must hold document structure params; the unchecked cast lets other element types
     * through until the parser reads them.
     */
    @SuppressWarnings("unchecked")
    public TreeListViewAdapter(Context context, ListView listView, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        List<OrgBean> beans = new ArrayList<>();
        treeNodePosInDocument = new DocumentStructureParser(
                (List<MainApp.WPDocumentStructureParam>) datas, beans).doParse();
        mAllNodes = TreeHelper.getSortedNodes(beans, defaultExpandLevel);
        mVisibleNodes = TreeHelper.filterVisibleNodes(mAllNodes);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener taps are ignored; position indexes mVisibleNodes as it is
                // when tapped.
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(treeNodePosInDocument, mVisibleNodes.get(position), position);
                }
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener listener) {
        this.onTreeNodeClickListener = listener;
    }

    /** Expands a collapsed node or collapses an expanded one, then shows the new rows. */
    public void expandOrCollapseNode(int nodeId) {
        // Looks nodes up by id in order; the first match wins and an unknown id changes nothing.
        for (Node node : mAllNodes) {
            if (node.getId() == nodeId) {
                // Leaves are not toggled; collapsing also collapses the whole subtree, so
                // reopening shows only direct children.
                if (!node.isLeaf()) {
                    node.setExpend(!node.isExpend());
                    mVisibleNodes = TreeHelper.filterVisibleNodes(mAllNodes);
                    notifyDataSetChanged();
                }
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return mVisibleNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mVisibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever rows above are expanded or collapsed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mVisibleNodes.get(position);
        View view = getConvertView(node, position, convertView, parent);
        // Each level is indented by 30 px.
        view.setPadding(node.getLevel() * 30, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        return view;
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
