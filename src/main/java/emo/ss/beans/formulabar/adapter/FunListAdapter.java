/*
 * Shows a list of strings as rows of a list view and highlights one row chosen by its position.
 * setListData replaces the strings, or callers can change the list from getFunlists directly.
 * getView builds or reuses a row view, caches its TextView in the view's tag through a ViewHolder,
 * sets the highlight and fills in the text. setDefSelect stores the highlighted position and asks
 * the list to redraw.
 */
package emo.ss.beans.formulabar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrotro.office.base.R;

import java.util.ArrayList;

public class FunListAdapter extends BaseAdapter {

    /**
     * The same list object is the adapter's data and is what getFunlists returns, so changes made
     * by callers show up at the next refresh.
     */
    private ArrayList<String> funlists;
    private Context mContext;
    /**
     * Overwritten on each getView call, so it only refers to the row being bound in that call.
     */
    private ViewHolder holder;
    /**
     * An int field starts at 0, so the first row is highlighted until setDefSelect picks another
     * position.
     */
    private int defItem;

    public ArrayList<String> getFunlists() {
        return funlists;
    }

    public FunListAdapter(Context context) {
        this.mContext = context;
        funlists = new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return funlists.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.formulabar_fun_list_item, parent, false);
            holder.textView = convertView.findViewById(
                    R.id.formula_bar_fun_list_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set a background because a reused view may still carry the highlight from
        // the row it showed before.
        if (defItem == position) {
            convertView.setBackgroundResource(R.color._phone_note_back);
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        holder.textView.setText(funlists.get(position));

        return convertView;
    }

    class ViewHolder {
        TextView textView;
    }

    public void setDefSelect(int position) {
        this.defItem = position;
        // Rebinds the visible rows so the highlight moves to the new position.
        notifyDataSetChanged();
    }

    /**
     * Does not notify the list itself, so the new rows appear only after a refresh such as
     * setDefSelect; a null array leaves the list empty.
     */
    public void setListData(String[] funsList) {
        funlists.clear();
        if (funsList == null) {
            return;
        }
        for (String str : funsList) {
            funlists.add(str);
        }
    }
}
