/*
 * Builds and shows AlertDialogs on the Context given at construction: a one-button notice and a
 * Yes/No question. Both reuse one listener that only dismisses the dialog, so "OK" and "No" just
 * close it and only "Yes" runs code from the caller.
 */
package com.cisco.sereno.Controls;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class SimpleDialog {
    private Context context;
    /**
     * Shared by every dialog this instance shows, and does nothing beyond dismissing the dialog it
     * was clicked in.
     */
    private DialogInterface.OnClickListener closeClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    };

    public SimpleDialog(Context context) {
        this.context = context;
    }

    public void showConfirmDialog(String content) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
        normalDialog.setMessage(content);
        normalDialog.setNegativeButton("OK", closeClickListener);
        normalDialog.show();
    }

    public void showAskDialog(String content, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
        normalDialog.setMessage(content);
        normalDialog.setPositiveButton("Yes", listener);
        normalDialog.setNegativeButton("No", closeClickListener);
        normalDialog.show();
    }

}
