/*
 * Fills the drawer with the AuthSettings employee's name and an active/inactive switch. It sends
 * switch changes, language picks and logout to MainActivity, closing the drawer first. initStatus
 * is public so the host can refresh the drawer with a newer Employee; until the views exist it
 * does nothing.
 */
package com.midenix.driver_app.drawer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.midenix.driver_app.MainActivity;
import com.midenix.driver_app.R;
import com.midenix.driver_app.TranslateTracker;
import com.midenix.driver_app.models.Employee;
import com.midenix.driver_app.settings.AuthSettings;
import com.midenix.driver_app.utils.LocaleUtil;

/**
 * The main screen's drawer: the employee and its status switch, the language and logout
 */
public class DrawerFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Null until onCreateView runs, which is why initStatus uses it as its views-ready check.
     */
    private TextView txtName;
    private Switch switchStatus;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_drawer, container, false);
        txtName = rootView.findViewById(R.id.drawer_txtName);
        switchStatus = rootView.findViewById(R.id.drawer_switchStatus);
        rootView.findViewById(R.id.drawer_txtEnglish).setOnClickListener(this);
        rootView.findViewById(R.id.drawer_txtArabic).setOnClickListener(this);
        rootView.findViewById(R.id.drawer_txtLogout).setOnClickListener(this);
        // Assumes AuthSettings holds an employee, because initStatus reads its name and status
        // directly.
        initStatus(AuthSettings.getInstance().getEmployee());
        TranslateTracker.translate(rootView);
        return rootView;
    }

    public void initStatus(Employee employee) {
        if (txtName != null) {
            txtName.setText(String.format("%s %s", employee.getFirstname(), employee.getLastname()));
            // The listener is detached while the state is set, so a programmatic refresh does not
            // fire onCheckedChanged and send a status update.
            switchStatus.setOnCheckedChangeListener(null);
            // Any status other than exactly active, including an empty one, shows as unchecked.
            switchStatus.setChecked("active".equals(employee.getStatus()));
            switchStatus.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.openDrawer(false);
            // The switch only ever sends active or inactive, whatever status string the employee
            // had before.
            activity.updateStatus(isChecked ? "active" : "inactive");
        }
    }

    @Override
    public void onClick(View v) {
        MainActivity activity = (MainActivity) getActivity();
        // A detached fragment ignores taps.
        if (activity == null) {
            return;
        }
        activity.openDrawer(false);
        switch (v.getId()) {
            case R.id.drawer_txtLogout:
                activity.displayLogOutDialog();
                break;
            case R.id.drawer_txtEnglish:
                LocaleUtil.getInstance().setLocale(activity, "en");
                // recreate rebuilds the activity, so its views reload under the newly set locale.
                activity.recreate();
                break;
            case R.id.drawer_txtArabic:
                LocaleUtil.getInstance().setLocale(activity, "ar");
                activity.recreate();
                break;
        }
    }
}
