/*
 * Binds a list of Driver records into rows of R.layout.driver_item, each showing the full name and
 * a status dot. Rows whose status is "active" get a visible assign button that reports the driver
 * and its position back through DriverListener; the other rows hide the button and show a gray
 * dot. The list is held by reference, so the caller changes it and then calls notifyDataSetChanged
 * to redraw.
 */
package com.midenix.driver_app.driver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midenix.driver_app.R;
import com.midenix.driver_app.api.calls.driver.Driver;

import java.util.List;

public class DriverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context                  context;
    private List<Driver>             drivers;
    private DriverListener           listener;

    public DriverAdapter(Context context, List<Driver> drivers, DriverListener listener) {
        this.drivers = drivers;
        this.context = context;
        this.listener = listener;
    }


    /**
     * Implemented by the hosting screen; select is called when the assign button of an active row
     * is tapped.
     */
    public interface DriverListener{
        void select(Driver driver, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderData(LayoutInflater.from(parent.getContext()).inflate(R.layout.driver_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ViewHolderData.
        setupDataView((ViewHolderData)holder, position);
    }

    @Override
    public int getItemCount() {
        return drivers.size();
    }

    public class ViewHolderData extends RecyclerView.ViewHolder {
        TextView assign, driverName;
        View indicator;

        public ViewHolderData(View itemView){
            super(itemView);
            this.indicator = itemView.findViewById(R.id.indicator);
            this.assign = itemView.findViewById(R.id.assign);
            this.driverName = itemView.findViewById(R.id.driverName);
        }
    }

    /**
     * Both branches set visibility and background because a recycled holder keeps the state of the
     * row it showed before; the click listener is replaced only in the active branch, where the
     * button can be tapped.
     */
    private void setupDataView(ViewHolderData holder, final int position) {
        final Driver driver = drivers.get(position);
        holder.driverName.setText(driver.attributes.first_name + " " + driver.attributes.last_name);
        if(driver.attributes.status.equals("active")){
            holder.assign.setVisibility(View.VISIBLE);
            holder.assign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.select(driver, position);
                }
            });
            holder.indicator.setBackgroundResource(R.drawable.circle_bg_green);
        }else{
            holder.assign.setVisibility(View.GONE);
            holder.indicator.setBackgroundResource(R.drawable.circle_bg_gray);
        }
    }
}
