/*
 * Feeds a list view with open delivery orders, turning each OrderEntry into a row of label and
 * value lines in the delivery_listitem layout. Callers replace the data with setOrderEntries or
 * push one order to the top with addOrderEntry, which first checks notYetAdded against the ids
 * already listed. The list view then calls getCount, getItem and getView for each visible
 * position, and getView reuses rows through a ViewHolder stored in the view's tag. The first role
 * of the signed-in employee picks one of two layouts per row: supervisor, restaurant,
 * administrator and call center get the customer, driver, type and location section, while any
 * other role gets the branch name line.
 */
package com.midenix.driver_app.delivery.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.midenix.driver_app.R;
import com.midenix.driver_app.TranslateTracker;
import com.midenix.driver_app.interfaces.OnLoadingCustomerDetailsListener;
import com.midenix.driver_app.models.OrderEntry;
import com.midenix.driver_app.settings.AuthSettings;
import com.midenix.driver_app.utils.DevUtil;
import com.midenix.driver_app.utils.LocaleUtil;
import com.midenix.driver_app.utils.LogUtil;
import com.midenix.driver_app.utils.TimeUtil;
import com.midenix.driver_app.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeliveryAdapter extends BaseAdapter {

    private Context mContext;
    private List<OrderEntry> mList;
    private OnLoadingCustomerDetailsListener listener;

    /**
     * Starts with an empty list so getCount returns 0 before any data arrives.
     */
    public DeliveryAdapter(Context activity) {
        mContext = activity;
        mList = new ArrayList<>();
    }

    /**
     * The argument is cast straight to the listener interface, so an object that does not
     * implement it throws ClassCastException here.
     */
    public void setOnLoadingCustomerDetailsListener(Object object) {
        listener = (OnLoadingCustomerDetailsListener) object;
    }

    /**
     * Keeps the given list object itself rather than a copy, so the caller's later edits appear on
     * the next redraw; when it is null, addOrderEntry does nothing.
     */
    public void setOrderEntries(List<OrderEntry> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * The new order goes to index 0 so it is drawn first, but only when no listed order has the
     * same id; the view is told to redraw either way.
     */
    public void addOrderEntry(OrderEntry item) {
        if (mList != null) {
            if (notYetAdded(item)) mList.add(0, item);
            notifyDataSetChanged();
        }
    }

    /**
     * Scans every entry and compares ids with equals, so the cost grows with the list length;
     * returns true on an empty list, so the first order is always accepted.
     */
    public boolean notYetAdded(OrderEntry item) {
        for (int i = 0, len = mList.size(); i < len; i++) {
            if (item.getId().equals(mList.get(i).getId())) return false;
        }
        return true;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public OrderEntry getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        // Inflates and looks up children only when the list view has no recycled row to offer;
        // otherwise the holder saved in the tag gives the same child views without searching the
        // view tree again.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.delivery_listitem, viewGroup, false);
            vh = new ViewHolder();
            vh.txtOrderId = view.findViewById(R.id.delivery_listitem_txtOrderId);
            vh.txtName = view.findViewById(R.id.delivery_listitem_txtName);
            vh.txtOrderTime = view.findViewById(R.id.delivery_listitem_txtOrderTime);
            vh.txtPromisedTime = view.findViewById(R.id.delivery_listitem_txtPromisedTime);
            vh.txtPromisedDate = view.findViewById(R.id.delivery_listitem_txtPromisedDate);
            vh.txtOrderStatus = view.findViewById(R.id.delivery_listitem_txtOrderStatus);
            vh.imgNext = view.findViewById(R.id.delivery_listitem_imgNext);
            vh.customerMobileNumber = view.findViewById(R.id.customerMobileNumber);
            vh.nonDriverLayout = view.findViewById(R.id.nonDriverLayout);
            vh.typeText = view.findViewById(R.id.typeText);
            vh.txtDeliveryTime = view.findViewById(R.id.delivery_listitem_textDeliveryTime);
            vh.driverNameText = view.findViewById(R.id.driverNameText);
            vh.locationText = view.findViewById(R.id.locationText);
            vh.txtBranchName = view.findViewById(R.id.delivery_listitem_txtBranchName);
            // The holder stored under the plain tag is what the recycle branch reads back; the
            // keyed tags that follow store each child a second time under its own resource id.
            view.setTag(vh);
            view.setTag(R.id.delivery_listitem_txtOrderId, vh.txtOrderId);
            view.setTag(R.id.delivery_listitem_txtName, vh.txtName);
            view.setTag(R.id.delivery_listitem_txtOrderTime, vh.txtOrderTime);
            view.setTag(R.id.delivery_listitem_txtPromisedTime, vh.txtPromisedTime);
            view.setTag(R.id.delivery_listitem_txtPromisedDate, vh.txtPromisedDate);
            view.setTag(R.id.delivery_listitem_txtOrderStatus, vh.txtOrderStatus);
            view.setTag(R.id.delivery_listitem_imgNext, vh.imgNext);
            view.setTag(R.id.delivery_listitem_textDeliveryTime, vh.txtDeliveryTime);
            view.setTag(R.id.customerMobileNumber, vh.customerMobileNumber);
            view.setTag(R.id.nonDriverLayout, vh.nonDriverLayout);
            view.setTag(R.id.typeText, vh.typeText);
            view.setTag(R.id.driverNameText, vh.driverNameText);
            view.setTag(R.id.locationText, vh.locationText);
            view.setTag(R.id.delivery_listitem_txtBranchName, vh.txtBranchName);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        final OrderEntry item = getItem(position);
        CharSequence colorfulOrderId;
        CharSequence colorfulName;
        CharSequence colorfulBranchName;
        CharSequence colorfulCustomerMobileNumber;
        CharSequence colorfulOrderTime;
        CharSequence colorfulPromisedDate;
        CharSequence colorfulPromisedTime;
        CharSequence colorfulOrderStatus;
        CharSequence colorfulOrderDeliveryTime;
        CharSequence colorfulDriverName;
        CharSequence colorfulLocationName;
        CharSequence colorful;
        String type = null;
        String customerMobileNumber = null;

        item.isLoadingCustomerDetails();
        Gson gson = new Gson();

        // Serializes the whole order with Gson and writes it to the log at warning level on every
        // bind.
        LogUtil.w("AAAAAAAANEWGSON:" + gson.toJson(item));

        // Each line pairs a localized label in light_brown with the order's value in white, passed
        // to DevUtil.colorStrings; order time and date both come from the creation timestamp,
        // promised date and time both from the promised timestamp.
        colorfulOrderId = DevUtil.colorStrings(mContext.getString(R.string.order_id), ContextCompat.getColor(mContext, R.color.light_brown), DevUtil.handleOrderID(item.getId()), ContextCompat.getColor(mContext, android.R.color.white));
        colorfulName = DevUtil.colorStrings(mContext.getString(R.string.name), ContextCompat.getColor(mContext, R.color.light_brown), String.format(Locale.getDefault(), "%s", item.getCustomerName()), ContextCompat.getColor(mContext, android.R.color.white));
        colorfulOrderTime = DevUtil.colorStrings(mContext.getString(R.string.order_time), ContextCompat.getColor(mContext, R.color.light_brown), TimeUtil.getProperTime(item.getCreatedAt()), ContextCompat.getColor(mContext, android.R.color.white));
        colorfulPromisedDate = DevUtil.colorStrings(mContext.getString(R.string.promised_date), ContextCompat.getColor(mContext, R.color.light_brown), TimeUtil.getProperDate(item.getPromisedTime()), ContextCompat.getColor(mContext, android.R.color.white));
        colorfulPromisedTime = DevUtil.colorStrings(mContext.getString(R.string.promised_time), ContextCompat.getColor(mContext, R.color.light_brown), TimeUtil.getProperTime(item.getPromisedTime()), ContextCompat.getColor(mContext, android.R.color.white));
        colorfulOrderStatus = DevUtil.colorStrings(mContext.getString(R.string.order_status), ContextCompat.getColor(mContext, R.color.light_brown), item.getDescription(), ContextCompat.getColor(mContext, android.R.color.white));
        colorfulOrderDeliveryTime = DevUtil.colorStrings(mContext.getString(R.string.order_date), ContextCompat.getColor(mContext, R.color.light_brown), TimeUtil.getProperDate(item.getCreatedAt()), ContextCompat.getColor(mContext, android.R.color.white));
        ViewUtil.reverseImage(vh.imgNext);

        vh.txtOrderId.setText(colorfulOrderId);
        vh.txtName.setText(colorfulName);
        vh.txtOrderTime.setText(colorfulOrderTime);
        vh.txtPromisedDate.setText(colorfulPromisedDate);
        vh.txtPromisedTime.setText(colorfulPromisedTime);
        vh.txtOrderStatus.setText(colorfulOrderStatus);
        vh.txtDeliveryTime.setText(colorfulOrderDeliveryTime);
        // Hidden at the start of every bind so a recycled row that showed the section for a
        // privileged role starts hidden; it is made visible again only inside the role check.
        vh.nonDriverLayout.setVisibility(View.GONE);
        if (AuthSettings.getInstance().isLoggedIn()) {
            // Only the first role in the employee's list counts; call center is matched here as
            // well as the three roles used for closed orders.
            String role = AuthSettings.getInstance().getEmployee().getRoles().get(0);
            if (role.equals("supervisor") || role.equals("restaurant") || role.equals("administrator")
                    || role.equals("call center")) {
                vh.nonDriverLayout.setVisibility(View.VISIBLE);
                vh.txtBranchName.setVisibility(View.GONE);
                String driverName = item.getDriverName();
                String name = item.getAttrType();
                // The driver line is shown only for orders of type "deliver" that already carry a
                // driver name; "deliver" with a driver name of "" hides it.
                if (name.equals("deliver") && !driverName.isEmpty()) {
                    colorfulDriverName = DevUtil.colorStrings(mContext.getString(R.string.driver_name), ContextCompat.getColor(mContext, R.color.light_brown), item.getDriverName(), ContextCompat.getColor(mContext, android.R.color.white));
                    vh.driverNameText.setText(colorfulDriverName);
                    vh.driverNameText.setVisibility(View.VISIBLE);
                } else {
                    vh.driverNameText.setVisibility(View.GONE);
                }
                colorfulLocationName = DevUtil.colorStrings(mContext.getString(R.string.location), ContextCompat.getColor(mContext, R.color.light_brown), item.getLocationName(), ContextCompat.getColor(mContext, android.R.color.white));
                vh.locationText.setText(colorfulLocationName);

                // Upper-cases just the first character, so "deliver" becomes "Deliver"; an empty
                // type clears the text so a reused row shows no type from an earlier order.
                if (!name.isEmpty()) {
                    type = name.substring(0, 1).toUpperCase() + name.substring(1);
                    colorful = DevUtil.colorStrings(mContext.getString(R.string.type), ContextCompat.getColor(mContext, R.color.light_brown), type, ContextCompat.getColor(mContext, android.R.color.white));
                    vh.typeText.setText(colorful);
                } else {
                    vh.typeText.setText("");
                }
                // Any "+" is removed before the digits go to TranslateTracker and is then put
                // back: in front of the digits normally, after them when the app language is "ar";
                // for "+123" this gives "+" followed by translateNumber("123"), or
                // translateNumber("123") followed by "+".
                customerMobileNumber = "+" + TranslateTracker.translateNumber(item.getCustomerMobileNumber().replace("+", ""));
                customerMobileNumber = LocaleUtil.getInstance().getLanguage().equals("ar") ?
                        TranslateTracker.translateNumber(item.getCustomerMobileNumber().replace("+", "")) + "+" :
                        customerMobileNumber;
                colorfulCustomerMobileNumber = DevUtil.colorStrings(mContext.getString(R.string.customer_mobile_number), ContextCompat.getColor(mContext, R.color.light_brown), customerMobileNumber, ContextCompat.getColor(mContext, android.R.color.white));
                vh.customerMobileNumber.setText(colorfulCustomerMobileNumber);
            } else {
                // The branch name is built only for roles outside the privileged set and read
                // through item.location.attributes, so for those roles both must be present on
                // every order shown.
                colorfulBranchName = DevUtil.colorStrings(mContext.getString(R.string.branch_name), ContextCompat.getColor(mContext, R.color.light_brown), String.format(Locale.getDefault(), "%s", item.location.attributes.name), ContextCompat.getColor(mContext, android.R.color.white));
                vh.txtBranchName.setText(colorfulBranchName);

            }
        }


        return view;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    private static class ViewHolder {
        TextView txtOrderId;
        TextView txtName;
        TextView txtOrderTime;
        TextView txtPromisedTime;
        TextView txtPromisedDate;
        TextView txtOrderStatus;
        ImageView imgNext;
        TextView txtDeliveryTime;
        TextView customerMobileNumber;
        TextView txtBranchName;
        LinearLayout nonDriverLayout;
        TextView typeText;
        TextView driverNameText;
        TextView locationText;
    }
}
