/*
 * Lists the drivers of one location page by page and lets the user assign one of them to an order.
 * onCreate reads the order id and location id from the launching intent, wires the RecyclerView
 * and loads page 1 behind a blocking progress dialog; scrolling to the bottom after a drag loads
 * the next page without the dialog. The drivers list is owned here and shared with DriverAdapter,
 * which is told to redraw after each page. Choosing a driver sends the assignment, posts the
 * updated order on EventBus for DeliveryDetailsFragment and closes the screen.
 */
package com.midenix.driver_app.driver;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.midenix.driver_app.R;
import com.midenix.driver_app.TranslateTracker;
import com.midenix.driver_app.api.ApiRequestListener;
import com.midenix.driver_app.api.calls.EmployeesApiCall;
import com.midenix.driver_app.api.calls.driver.Driver;
import com.midenix.driver_app.api.calls.driver.DriverApiRequestListener;
import com.midenix.driver_app.api.calls.driver.DriverData;
import com.midenix.driver_app.delivery.details.DeliveryDetailsFragment;
import com.midenix.driver_app.models.OrderEntry;
import com.midenix.driver_app.utils.AppLogger;
import com.midenix.driver_app.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverListActivity  extends AppCompatActivity implements DriverAdapter.DriverListener {
    private RecyclerView driversList;
    private List<Driver> drivers;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Refreshed on each scroll event from the layout manager: visible child count, total item
     * count and first visible position.
     */
    private int currentItems, totalItems, scrollOutItems;
    /**
     * Set when the user starts dragging and cleared when a page load is triggered, so one drag
     * triggers at most one load.
     */
    private Boolean isScrolling = false;
    /**
     * Next page to request; starts at 1 and only advances after a successful response, so a failed
     * page is requested again on the next attempt.
     */
    private int page = 1;
    private EmployeesApiCall employeesApiCall;
    private DriverAdapter adapter;
    private int  locationId;
    private ProgressDialog mPreLoader;
    private String orderId;
    private TextView emptyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_list);
        drivers = new ArrayList<>();
        TranslateTracker.translate(getWindow().getDecorView());
        employeesApiCall = EmployeesApiCall.with(DriverListActivity.this);
        orderId = getIntent().getStringExtra("orderId");
        // Falls back to 0 when the extra is missing.
        locationId = getIntent().getIntExtra("locationId", 0);
        initViews();
        initAdapterAndLayoutManager();
        initList();
    }

    private void initViews(){
        driversList = findViewById(R.id.driverList);
        emptyList = findViewById(R.id.emptyList);
        emptyList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown only when a request fails with nothing loaded; tapping it hides it and
                // retries the same page with the dialog.
                emptyList.setVisibility(View.GONE);
                getDriversList(true);
            }
        });
    }


    private void initAdapterAndLayoutManager(){
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        driversList.setLayoutManager(linearLayoutManager);
        if(adapter == null)
            adapter = new DriverAdapter(this, drivers, this);
        driversList.setAdapter(adapter);
        driversList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    isScrolling = true;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentItems = linearLayoutManager.getChildCount();
                totalItems = linearLayoutManager.getItemCount();
                scrollOutItems = linearLayoutManager.findFirstVisibleItemPosition();
                // load the next page once the end of the list is reached
                if(isScrolling && (currentItems + scrollOutItems == totalItems)){
                    isScrolling = false;
                    getDriversList(false);
                }
            }
        });
    }

    private List<Driver> filterList(List<Driver> drivers){
        List<Driver> activeDrivers = new ArrayList<>();
        int count = drivers.size();
        for(int i = 0; i < count; i++){
            if(drivers.get(i).attributes.status.equals("active")){
                activeDrivers.add(drivers.get(i));
            }
        }
        return activeDrivers;
    }

    private void initList() {
        getDriversList(true);
    }

    private void getDriversList(boolean showPreloader){
        showPreloader(showPreloader, getString(R.string.please_wait));
        employeesApiCall.getDriversList(locationId, String.valueOf(page), new DriverApiRequestListener() {
            @Override
            public void onSuccess(DriverData response) {
                showPreloader(false, "");
                // Page 1 replaces the list instead of appending, so a reload from the first page
                // does not duplicate rows.
                if(page == 1)
                    drivers.clear();
                drivers.addAll(response.data);
                adapter.notifyDataSetChanged();
                page++;
            }

            @Override
            public void onError(Object error) {
                showPreloader(false, "");
                // When earlier pages are already shown, a failed later page leaves them in place
                // and only closes the dialog.
                if(drivers.isEmpty()){
                    emptyList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCanceled(Object message) {
                showPreloader(false, "");
                if(drivers.isEmpty()){
                    emptyList.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        employeesApiCall.cancelEmployeeOrders();
    }

    @Override
    public void select(final Driver driver, int position) {
        showPreloader(true, getString(R.string.assigning_driver));
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("order", orderId);
            EmployeesApiCall.with(DriverListActivity.this).updatOrderDriver(driver.id, jsonObject, new ApiRequestListener() {
                @Override
                public void onSuccess(Object response) {
                    showPreloader(false, "");
                    try {
                        // Any other response type only closes the dialog and leaves the screen
                        // open.
                        if (response instanceof JSONObject) {
                            JSONObject object = (JSONObject) response;
                            AppLogger.printJson(object);
                            OrderEntry orderEntry = OrderEntry.parse(object.getJSONObject("data"));
                            LogUtil.e("AAAAAAAAss" + new Gson().toJson(orderEntry));
                            // DeliveryDetailsFragment receives the parsed order through EventBus
                            // before this screen finishes.
                            EventBus.getDefault().post(new DeliveryDetailsFragment.SetUpDataAgain(orderEntry));
                            finish();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Object error) {
                    showPreloader(false, "");
                }

                @Override
                public void onCanceled(Object taskId) {
                    showPreloader(false, "");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is created once and then reused with a new message; it is not cancelable, so the
     * user cannot dismiss it while a request runs. Any exception from show or dismiss is printed
     * and ignored.
     */
    public void showPreloader(boolean isShow, String message) {
        try {
            if (isShow) {
                if (mPreLoader == null) {
                    mPreLoader = new ProgressDialog(this);
                    mPreLoader.setCancelable(false);
                }
                mPreLoader.setMessage(message);
                mPreLoader.show();
            } else if (mPreLoader != null && mPreLoader.isShowing()) {
                mPreLoader.dismiss();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
