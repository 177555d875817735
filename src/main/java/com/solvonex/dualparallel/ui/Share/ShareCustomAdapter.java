/*
 * BaseAdapter over a list of AppBean entries. Each row is inflated once from item_share and
 * reused, then filled with the bean's drawable and name. The item id is simply the position.
 */
package com.solvonex.dualparallel.ui.Share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonex.dualparallel.R;
import com.solvonex.dualparallel.bean.AppBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of share targets: icon and label.
 */
public class ShareCustomAdapter extends BaseAdapter {
    private final Context mContext;
    private List<AppBean> list;

    public ShareCustomAdapter(Context context, List<AppBean> list) {
        this.mContext = context;
        // Stored without the null check that setList does, so the list given here must not be
        // null.
        this.list = list;
    }

    /**
     * A null list shows as empty.
     */
    public void setList(List<AppBean> list) {
        this.list = list == null ? new ArrayList<AppBean>() : list;
        // Makes the attached list view rebuild its rows from the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with parent for its layout params but not attached, because the list view
            // adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_share, parent, false);
        }
        // Both fields are set on every call, so a recycled row never shows the previous bean.
        AppBean bean = list.get(position);
        ((ImageView) convertView.findViewById(R.id.share_icon)).setImageDrawable(bean.appDrawable);
        ((TextView) convertView.findViewById(R.id.share_name)).setText(bean.appName);
        return convertView;
    }
}
