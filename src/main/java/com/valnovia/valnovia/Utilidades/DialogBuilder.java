/*
 * Collects title, message, view, cancel settings and a positive button on an AlertDialog.Builder.
 * show then creates and displays the dialog and keeps it in alertDialog.
 */
package com.valnovia.valnovia.Utilidades;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** An AlertDialog builder that keeps the dialog it shows, so it can be dismissed later. */
public class DialogBuilder {
    private final AlertDialog.Builder builder;
    /**
     * Touch-outside cancelling is a setting of the dialog, not of the builder, so it is held here
     * until show applies it.
     */
    private boolean cancelOnTouchOutside = true;
    /**
     * null before the first show; each show makes a new dialog and replaces this reference.
     */
    public AlertDialog alertDialog;

    public DialogBuilder(Context context) { builder = new AlertDialog.Builder(context); }

    public void setTitle(String title) { builder.setTitle(title); }
    public void setMessage(String message) { builder.setMessage(message); }
    public void setView(View view) { builder.setView(view); }
    public void setCancelable(boolean cancelable) { builder.setCancelable(cancelable); }
    public void setCanceledOnTouchOutside(boolean cancel) { cancelOnTouchOutside = cancel; }
    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) { builder.setPositiveButton(text, listener); }

    public void show() {
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        alertDialog.show();
    }
}
