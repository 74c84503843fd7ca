/*
 * Builds a dialog from a CustomDialogObject's icon, message, button texts, yes background and
 * no-button visibility, and forwards button taps to an optional listener. showDialog only
 * constructs the dialog; the caller still has to call show, and only then does onCreate fill the
 * views. Without a listener either button simply dismisses the dialog; with one, the listener
 * decides whether to dismiss.
 */
package com.midenix.driver_app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midenix.driver_app.R;
import com.midenix.driver_app.TranslateTracker;
import com.midenix.driver_app.dialogs.data.CustomDialogObject;

/**
 * A message with an optional icon, a yes button and, when asked for, a no button
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

    /**
     * Both callbacks receive the dialog, so the handler can dismiss it.
     */
    public interface OnActionSelectedListener {
        void onYesClick(Dialog dialog);
        void onNoClick(Dialog dialog);
    }

    private final CustomDialogObject dialogObject;
    private OnActionSelectedListener listener;

    private CustomDialog(Context context, CustomDialogObject dialogObject) {
        super(context);
        this.dialogObject = dialogObject;
    }

    public static CustomDialog showDialog(Context context, CustomDialogObject dialogObject) {
        return new CustomDialog(context, dialogObject);
    }

    /**
     * Set this before taps occur; a null listener brings back dismiss-on-tap.
     */
    public void setOnActionSelectedListener(OnActionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        ImageView imgIcon = findViewById(R.id.dialog_imgIcon);
        TextView txtMessage = findViewById(R.id.dialog_txtMessage);
        TextView btnYes = findViewById(R.id.dialog_btnYes);
        TextView btnNo = findViewById(R.id.dialog_btnNo);

        // Icon 0 means no icon, and the image view is removed from the layout.
        if (dialogObject.icon != 0) {
            imgIcon.setImageResource(dialogObject.icon);
        } else {
            imgIcon.setVisibility(View.GONE);
        }
        txtMessage.setText(dialogObject.message);
        btnYes.setText(dialogObject.yesText);
        // Android treats resource 0 here as removing the button's background.
        btnYes.setBackgroundResource(dialogObject.yesBackground);
        btnYes.setOnClickListener(this);
        btnNo.setText(dialogObject.noText);
        // The no button gets its listener even when hidden; GONE keeps it from taking space or
        // taps.
        btnNo.setVisibility(dialogObject.showNo ? View.VISIBLE : View.GONE);
        btnNo.setOnClickListener(this);
        // Runs on the whole dialog view tree after the texts above are set.
        TranslateTracker.translate(txtMessage.getRootView());
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            dismiss();
        } else if (v.getId() == R.id.dialog_btnYes) {
            listener.onYesClick(this);
        } else {
            listener.onNoClick(this);
        }
    }
}
