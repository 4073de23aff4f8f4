/*
 * RecyclerView adapter that lists apps to share to, one row per AppInfo with its icon and name.
 * Rows are inflated from the share item layout and their views are cached in MyViewHolder. Tapping
 * a row passes that row's AppInfo and position to the registered OnAppInfoClickListener, if one is
 * set. setData swaps in a new list without refreshing.
 */
package com.syrotro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.Interface.OnAppInfoClickListener;
import com.syrotro.utils.AppInfo;
import com.syrotro.vivo.pdf.R;

import java.util.List;

public class FileShareAdapter extends RecyclerView.Adapter<FileShareAdapter.MyViewHolder>{

    private Context context;
    private List<AppInfo> appInfoList;
    private OnAppInfoClickListener onAppInfoClickListener;

    public FileShareAdapter(Context context,List<AppInfo> list){
        this.context=context;
        this.appInfoList=list;
    }

    @Override
    public int getItemCount() {
        // The list must not be null; an empty list shows no rows.
        return appInfoList.size();
    }

    public OnAppInfoClickListener getOnAppInfoClickListener() {
        return onAppInfoClickListener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Icon and name are filled only when the list has items.
        if (appInfoList.size()>0) {
            holder.iv_share_item_icon.setImageDrawable(appInfoList.get(position).getAppIcon());


            holder.tv_share_item_name.setText(appInfoList.get(position).getAppName());
        }
        // The click listener captures the position given at bind time, so the list must not change
        // under a bound row before the next bind.
        holder.ll_shareitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, taps are ignored.
                if (onAppInfoClickListener!=null){
                    onAppInfoClickListener.onItemClick(appInfoList.get(position),position);
                }
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false keeps the item's layout parameters while letting
        // RecyclerView attach the view itself.
        View view= LayoutInflater.from(context).inflate(R.layout.yozo_ui_share_list_item,parent,false);
        return new MyViewHolder(view);
    }

    /**
     * Holds the icon, name and clickable row container found once per inflated view.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{

        ImageView iv_share_item_icon;
        TextView tv_share_item_name;
        LinearLayout ll_shareitem;
        public MyViewHolder(View itemView) {
            super(itemView);
            iv_share_item_icon=itemView.findViewById(R.id.iv_share_item_icon);
            tv_share_item_name=itemView.findViewById(R.id.tv_share_item_name);
            ll_shareitem=itemView.findViewById(R.id.ll_shareitem);
        }
    }
    /**
     * Only replaces the list; the caller must call a notify method for the rows to update.
     */
    public void setData(List<AppInfo> list){
        this.appInfoList=list;
    }

    public void setOnAppInfoClickListener(OnAppInfoClickListener onAppInfoClickListener){
        this.onAppInfoClickListener=onAppInfoClickListener;
    }
}
