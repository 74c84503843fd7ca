/*
 * Supplies rows for a list of order strings, each row built from delivery_history_listitem.
 * setItems replaces the backing list and tells the list view to refresh. getView inflates a row
 * once and keeps its views in a ViewHolder for later reuse. On every bind it passes the row's
 * arrow image to ViewUtil.reverseImage, and a selection listener can be registered.
 */
package com.midenix.driver_app.delivery.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midenix.driver_app.R;
import com.midenix.driver_app.interfaces.OnOrderSelectedListener;
import com.midenix.driver_app.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class DeliveryHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mList;
    private OnOrderSelectedListener onOrderSelectedListener;

    public DeliveryHistoryAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<>();
    }
    /**
     * The argument must implement OnOrderSelectedListener, or the cast throws ClassCastException;
     * null is accepted and stored.
     */
    public void setOnOrderSelectedListener(Object listener) {
        onOrderSelectedListener = (OnOrderSelectedListener) listener;
    }

    public void setItems(List<String> items) {
        mList = items;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public String getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private static class ViewHolder {
        TextView txtName;
        TextView txtOrderId;
        TextView txtOrderStatus;
        ImageView imgNext;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder holder;

        // Views are looked up only when a row is first inflated; a recycled row gives its holder
        // back through getTag.
        if (convertView == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.delivery_history_listitem, parent, false);
            holder = new ViewHolder();
            holder.txtOrderId = v.findViewById(R.id.history_listitem_txtOrderId);
            holder.txtName = v.findViewById(R.id.history_listitem_txtName);
            holder.txtOrderStatus = v.findViewById(R.id.history_listitem_txtOrderStatus);
            holder.imgNext = v.findViewById(R.id.history_listitem_imgNext);
            v.setTag(holder);
            v.setTag(R.id.history_listitem_txtOrderId, holder.txtOrderId);
            v.setTag(R.id.history_listitem_txtName, holder.txtName);
            v.setTag(R.id.history_listitem_txtOrderStatus, holder.txtOrderStatus);
            v.setTag(R.id.history_listitem_imgNext, holder.imgNext);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        getItem(position);

        // This runs on each bind, for new and recycled rows alike.
        ViewUtil.reverseImage(holder.imgNext);


        return v;
    }
}
