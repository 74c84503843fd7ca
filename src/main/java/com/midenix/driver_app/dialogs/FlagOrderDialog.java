/*
 * Shows four buttons and maps the three status buttons to fixed status codes passed to the
 * listener; the fourth is reported as cancel. Like CustomDialog, the factory only constructs the
 * dialog, and onCreate wires the buttons once it is shown.
 */
package com.midenix.driver_app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.midenix.driver_app.R;
import com.midenix.driver_app.TranslateTracker;

/**
 * The driver's choice of the order's next status
 */
public class FlagOrderDialog extends Dialog implements View.OnClickListener {

    /**
     * Callbacks receive the dialog, so the handler decides when to dismiss it.
     */
    public interface OnActionSelectedListener {
        void onCancelPressed(Dialog dialog);
        void onSelected(Dialog dialog, String statusCode);
    }

    private OnActionSelectedListener listener;

    private FlagOrderDialog(Context context) {
        super(context);
    }

    public static FlagOrderDialog showDialog(Context context) {
        return new FlagOrderDialog(context);
    }

    public void setOnActionSelectedListener(OnActionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_flag_order);
        findViewById(R.id.flag_btnInProgress).setOnClickListener(this);
        findViewById(R.id.flag_btnArrived).setOnClickListener(this);
        findViewById(R.id.flag_btnFinished).setOnClickListener(this);
        findViewById(R.id.flag_btnCancel).setOnClickListener(this);
        // Every view in the dialog has the same root, so this covers all four buttons.
        TranslateTracker.translate(findViewById(R.id.flag_btnCancel).getRootView());
    }

    @Override
    public void onClick(View v) {
        // Without a listener, any button, status or cancel, only dismisses the dialog.
        if (listener == null) {
            dismiss();
            return;
        }
        switch (v.getId()) {
            case R.id.flag_btnInProgress:
                // Codes are sent as these literal strings; for example, the arrived button sends
                // arrived-at-customer.
                listener.onSelected(this, "delivery-in-progress");
                break;
            case R.id.flag_btnArrived:
                listener.onSelected(this, "arrived-at-customer");
                break;
            case R.id.flag_btnFinished:
                listener.onSelected(this, "finished");
                break;
            // The cancel button, and any other view, is reported as cancel.
            default:
                listener.onCancelPressed(this);
                break;
        }
    }
}
