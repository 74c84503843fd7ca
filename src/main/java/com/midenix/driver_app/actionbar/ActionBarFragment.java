/*
 * Inflates the action bar, keeps its title and icon views, and sends taps on the icon to
 * MainActivity. The icon's integer tag chooses between opening the drawer and going back.
 */
package com.midenix.driver_app.actionbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.midenix.driver_app.MainActivity;
import com.midenix.driver_app.R;

/**
 * The main screen's action bar: its title, and an icon that opens the drawer (tag 1) or goes back (tag 2)
 */
public class ActionBarFragment extends Fragment implements View.OnClickListener {

    /**
     * Public so that code outside the fragment can set the title text once the view exists.
     */
    public TextView mHeader;
    public ImageView imgDrawer;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_action_bar, container, false);
        mHeader = rootView.findViewById(R.id.action_bar_txtHeader);
        imgDrawer = rootView.findViewById(R.id.action_bar_imgDrawer);
        // Tag 1 starts the icon in drawer mode. Retagging it with any other value turns the tap
        // into back navigation.
        imgDrawer.setTag(1);
        imgDrawer.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // getActivity is null once the fragment is detached, so the tap is then ignored. The cast
        // assumes the host is MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // Integer.valueOf(1).equals sends a null or non-Integer tag to the back branch instead
            // of throwing.
            if (Integer.valueOf(1).equals(imgDrawer.getTag())) {
                activity.openDrawer(true);
            } else {
                activity.onBackPressed();
            }
        }
    }
}
