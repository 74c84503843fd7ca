/*
 * Builds the map info window for a marker, showing the second line of the marker's snippet as its
 * name.
 */
package com.midenix.driver_app.delivery.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.midenix.driver_app.R;

public class MarkerPopupAdapter  implements GoogleMap.InfoWindowAdapter {
    private View popup=null;
    private LayoutInflater inflater=null;


    public MarkerPopupAdapter(LayoutInflater inflater) {
        this.inflater=inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // With no snippet, this one-element array keeps its length at 1, so the check below falls
        // back to an empty name.
        String[] tokens= new String[1];
        if(marker.getSnippet() != null) {
            tokens = marker.getSnippet().split("\n");
        }
        // A fresh view is inflated on each call, with no parent.
        popup=inflater.inflate(R.layout.info_window, null);
        TextView txtTitle=(popup.findViewById(R.id.info_window_txtName));
        // The name is the second line of the snippet
        txtTitle.setText(tokens.length > 1 ? tokens[1] : "");

        return(popup);
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The window built above replaces the default frame, so no separate contents view is
        // supplied.
        return(null);
    }

}
