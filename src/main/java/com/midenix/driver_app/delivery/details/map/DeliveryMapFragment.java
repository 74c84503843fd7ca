/*
 * Reads an order entry and its customer address from JSON strings in the arguments and embeds a
 * SupportMapFragment. When the map is ready it places a marker at the address, with a popup, and
 * zooms to it. While resumed it asks a DeliveryDetailsMainFragment parent to show its maps button.
 */
package com.midenix.driver_app.delivery.details.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.midenix.driver_app.R;
import com.midenix.driver_app.delivery.adapters.MarkerPopupAdapter;
import com.midenix.driver_app.delivery.details.DeliveryDetailsMainFragment;
import com.midenix.driver_app.models.CustomerAddress;
import com.midenix.driver_app.models.OrderEntry;

/**
 * The customer's address on a Google map
 */
public class DeliveryMapFragment extends Fragment implements OnMapReadyCallback {

    private OrderEntry orderEntry;
    private CustomerAddress customerAddress;
    /**
     * Kept from onCreateView because onMapReady needs it to build the marker popup adapter.
     */
    private LayoutInflater inflater;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        Bundle args = getArguments();
        if (args != null) {
            // The arguments carry Gson JSON under Order.Entry and Customer.Address; without
            // arguments both fields stay null.
            orderEntry = new Gson().fromJson(args.getString("Order.Entry"), OrderEntry.class);
            customerAddress = new Gson().fromJson(args.getString("Customer.Address"), CustomerAddress.class);
        }
        View rootView = inflater.inflate(R.layout.fragment_delivery_map, container, false);
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        // A new map fragment replaces whatever is in the container each time the view is created.
        getChildFragmentManager().beginTransaction().replace(R.id.delivery_map_container, mapFragment).commit();
        // getMapAsync calls onMapReady later on the main thread, after this view has been
        // returned.
        mapFragment.getMapAsync(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // instanceof is false for a null parent, so a fragment hosted anywhere else skips this.
        if (getParentFragment() instanceof DeliveryDetailsMainFragment) {
            ((DeliveryDetailsMainFragment) getParentFragment()).showMapsBtn(true);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Requires both coordinates to be numeric strings; for example "24.7" and "46.6" give
        // LatLng(24.7, 46.6).
        LatLng position = new LatLng(Double.parseDouble(customerAddress.getLat()),
                Double.parseDouble(customerAddress.getLongt()));
        // Popups use MarkerPopupAdapter with this fragment's inflater instead of the default info
        // window.
        googleMap.setInfoWindowAdapter(new MarkerPopupAdapter(inflater));
        // showInfoWindow opens the popup at once rather than waiting for a tap on the marker.
        googleMap.addMarker(new MarkerOptions()
                .position(position)
                .title(customerAddress.getLine1())
                .snippet(customerAddress.getLine1() + "\n" + orderEntry.getCustomerName()))
                .showInfoWindow();
        // Zoom level 15 frames the streets around the address.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
    }
}
