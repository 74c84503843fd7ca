/*
 * Plain holder for what CustomDialog reads in onCreate: no-button visibility, icon resource (0 for
 * none), message, button texts and the yes background resource.
 */
package com.midenix.driver_app.dialogs.data;

public class CustomDialogObject {

    public boolean showNo;
    public int icon;
    public String message;
    public String yesText;
    public int yesBackground;
    public String noText;

    public CustomDialogObject(boolean showNo, int icon, String message, String yesText, int yesBackground, String noText) {
        this.showNo = showNo;
        this.icon = icon;
        this.message = message;
        this.yesText = yesText;
        this.yesBackground = yesBackground;
        this.noText = noText;
    }
}
