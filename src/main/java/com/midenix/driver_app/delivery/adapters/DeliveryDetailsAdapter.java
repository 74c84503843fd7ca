/*
 * Shows the lines of one order in a list, one row each with name, quantity and a price in the
 * R.string.sar currency. Rows come from setItems, which replaces the backing list, or addItem,
 * which appends to it; both call notifyDataSetChanged so the list view asks getCount and getView
 * again. The types "delivery-charge", "vatType" and "discountType" mark non-product rows:
 * getTotalQty leaves them out of the count, and getView hides their quantity cell.
 */
package com.midenix.driver_app.delivery.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.midenix.driver_app.R;
import com.midenix.driver_app.TranslateTracker;
import com.midenix.driver_app.models.OrderEntry;
import com.midenix.driver_app.models.OrderItem;
import com.midenix.driver_app.utils.PriceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeliveryDetailsAdapter extends BaseAdapter {
    private Context mContext;
    private List<OrderItem> mList;
    private OrderEntry entry;



    public DeliveryDetailsAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<>();
    }

    public void setItems(List<OrderItem> items) {
        // The caller's list is kept as is, not copied, so later addItem calls append to that same
        // list and a null list makes getCount throw.
        mList = items;
        notifyDataSetChanged();
    }

    public void addItem(OrderItem item) {
        Log.e("AAAAAAItemNew","AAAA"+new Gson().toJson(item));
        mList.add(item);
        notifyDataSetChanged();
    }
    public void setEntry(OrderEntry entry) {
        this.entry = entry;
    }



    /**
     * Only product rows are counted; for example quantities 2 and 3 plus a delivery-charge row of
     * 1 give 5.
     */
    public int getTotalQty() {
        int totalQty = 0;
        for (OrderItem item : mList) {
            // Each item's type must be non-null, since equals is called on it.
            if (!item.getType().equals("vatType") && !item.getType().equals("delivery-charge") && !item.getType().equals("discountType") ) {
                totalQty += item.getQuantity();
            }
        }
        return totalQty;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public OrderItem getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private static class ViewHolder {
        TextView txtName;
        TextView txtQty;
        TextView txtPrice;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view;
        ViewHolder holder;
        // Views are inflated and looked up only for a new row; a recycled row already carries its
        // ViewHolder as its default tag, which the else branch reads back.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.delivery_details_listitem, viewGroup, false);
            holder = new ViewHolder();
            holder.txtName = view.findViewById(R.id.details_listitem_txtName);
            holder.txtQty = view.findViewById(R.id.details_listitem_txtQty);
            holder.txtPrice = view.findViewById(R.id.details_listitem_txtPrice);
            view.setTag(holder);
            view.setTag(R.id.details_listitem_txtName, holder.txtName);
            view.setTag(R.id.details_listitem_txtQty, holder.txtQty);
            view.setTag(R.id.details_listitem_txtPrice, holder.txtPrice);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        OrderItem item = getItem(i);
        Log.e("AAAOrderItem:","AAAAAA"+new Gson().toJson(item));
        String name = item.getName();
        String type = item.getType();
        // The quantity is formatted in the default locale before it is passed to
        // TranslateTracker.translateNumber.
        String qty = String.format(Locale.getDefault(), "%d", item.getQuantity());
        String price = "";
        // Delivery charges show the unit price; other rows show price times quantity
        if (type.equals("delivery-charge")) {
            price = String.format(Locale.getDefault(), "%s %s", PriceUtil.formatPrice(item.getPrice()), mContext.getString(R.string.sar));
        } else {
            // For example a price of 12.5 with quantity 3 is formatted from 37.5, then the
            // currency text is appended.
            price = String.format(Locale.getDefault(), "%s %s", PriceUtil.formatPrice(item.getPrice() * item.getQuantity()), mContext.getString(R.string.sar));
        }

        holder.txtName.setText(name);
        holder.txtQty.setText(TranslateTracker.translateNumber(qty));
        holder.txtPrice.setText(price);
        // Visibility is set on every bind, in both directions, because a recycled row may still
        // hold the state from its last item; INVISIBLE keeps the cell's space in the layout.
        holder.txtQty.setVisibility((type.equals("delivery-charge") || type.equals("vatType")|| type.equals("discountType")) ? View.INVISIBLE : View.VISIBLE);
        return view;
    }
}
