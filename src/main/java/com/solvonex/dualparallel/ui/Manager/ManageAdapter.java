/*
 * Binds AppBean entries into RecyclerView rows showing name, time and icon, plus two buttons whose
 * labels and actions depend on the entry's install state. Clicks are forwarded by position to an
 * OnManageViewListener, and the hosting screen resolves each position back to an entry through
 * getItem. setOnManageViewListener must be called before any button is tapped, and setList swaps
 * the whole backing list and redraws every row.
 */
package com.solvonex.dualparallel.ui.Manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvonex.dualparallel.R;
import com.solvonex.dualparallel.bean.AppBean;
import com.solvonex.dualparallel.util.ApkSearcher;

import java.util.List;

public class ManageAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference from the caller; setList replaces the reference rather than copying
     * entries.
     */
    private List<AppBean> list;//适配器的数据
    private OnManageViewListener onManageViewListener;
    private static final String TAG = "ManageAdapter";

    public void setOnManageViewListener(OnManageViewListener onManageViewListener) {
        this.onManageViewListener = onManageViewListener;
    }

    private final Context mContext;

    public ManageAdapter(Context mContext, List<AppBean> list) {
        this.list = list;
        this.mContext = mContext;
    }

    /**
     * A position outside 0 to size minus one fails with the list's index error.
     */
    public AppBean getItem(int position) {
        return list.get(position);
    }

    class ManageViewHolder extends RecyclerView.ViewHolder {
        public TextView appNameText, manage_ok, manage_no, manage_time;
        public ImageView appIconImg;
        /**
         * Written at each bind, so click listeners read the row's current position at tap time
         * rather than one captured earlier.
         */
        public int position;
        public View rootView;

        public ManageViewHolder(View itemView) {
            super(itemView);
            appNameText = itemView.findViewById(R.id.manage_name);
            appIconImg = itemView.findViewById(R.id.manage_icon);
            manage_ok = itemView.findViewById(R.id.manage_ok);
            manage_no = itemView.findViewById(R.id.manage_no);
            manage_time = itemView.findViewById(R.id.manage_time);

        }
    }

    /**
     * 返回一个Item的布局View
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root is given fresh layout params below: full width,
        // with height wrapping its content.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_manage, null);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new ManageViewHolder(itemView);
    }

    /**
     * 将子项填充数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ManageViewHolder viewHolder = (ManageViewHolder) holder;
        // Listeners are reattached on every bind, so a recycled holder's buttons act on its new
        // entry.
        viewHolder.position = position;
        AppBean bean = list.get(position);
        viewHolder.appNameText.setText(bean.appName);
        viewHolder.manage_time.setText("Time:" + bean.installed_time);
        viewHolder.appIconImg.setImageDrawable(bean.getAppIcon(mContext));
        // An UNINSTALLED entry offers Install and Delete; an INSTALLED one offers Open and
        // Uninstall.
        if (bean.isInstalled == ApkSearcher.UNINSTALLED) {
            viewHolder.manage_ok.setText("Install");
            viewHolder.manage_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onManageViewListener.onInstallClick(viewHolder.position);
                }
            });
            viewHolder.manage_no.setText("Delete");
            viewHolder.manage_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onManageViewListener.onDeleteClick(viewHolder.position);
                }
            });
        } else if (bean.isInstalled == ApkSearcher.INSTALLED) {
            viewHolder.manage_ok.setText("Open");
            viewHolder.manage_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onManageViewListener.onOpenClick(viewHolder.position);
                }
            });
            viewHolder.manage_no.setText("Uninstall");
            viewHolder.manage_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onManageViewListener.onUnInstallClick(viewHolder.position);
                }
            });
        }
    }

    /**
     * 获取Item数量
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * notifyDataSetChanged redraws all rows, since the new list may differ in size and order.
     */
    public void setList(List<AppBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Item按钮点击回调接口
     */
    public interface OnManageViewListener {
        abstract void onDeleteClick(int position);

        abstract void onInstallClick(int position);

        abstract void onOpenClick(int position);

        abstract void onUnInstallClick(int position);
    }
}
