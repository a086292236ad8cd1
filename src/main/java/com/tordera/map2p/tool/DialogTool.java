package com.tordera.map2p.tool;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.tordera.map2p.R;
import com.tordera.map2p.template.Map2pActivity;

/**
 * Dialogs shown on Map2pActivity.current_act. A title or message may be a string resource id or
 * text; a null title shows none. Each button runs its Runnable, when there is one, after closing.
 */
public class DialogTool {
    private static final DialogTool dialogTool = new DialogTool();

    public static DialogTool getDialogTool() {
        return dialogTool;
    }

    public static AlertDialog showConfirmDialog(Integer title, Object message, Runnable ok, int okText,
                                                Runnable cancel, int cancelText) {
        return builder(Map2pActivity.current_act, title, message)
                .setPositiveButton(okText, run(ok))
                .setNegativeButton(cancelText, run(cancel))
                .show();
    }

    public AlertDialog showDialogRunListener(Integer title, Object message, Runnable ok, Runnable cancel) {
        AlertDialog.Builder builder = builder(Map2pActivity.current_act, title, message)
                .setPositiveButton(R.string.OK_Button, run(ok));
        if (cancel != null) builder.setNegativeButton(R.string.CANCEL_Button, run(cancel));
        return builder.show();
    }

    public AlertDialog showDialog(Integer title, int message) {
        return showDialogRunListener(title, message, null, null);
    }

    public ProgressDialog createProgressDialog(int message) {
        Activity activity = Map2pActivity.current_act;
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(message));
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    public static AlertDialog showPermissionRationaleDialog(int message, Runnable ok, Runnable cancel) {
        return showConfirmDialog(R.string.app_name, message, ok, R.string.OK_Button, cancel, R.string.CANCEL_Button);
    }

    public static Dialog showNoNetWorkDialog(Context context, Runnable ok) {
        return builder(context, R.string.alert_title, R.string.wifiException)
                .setPositiveButton(R.string.OK_Button, run(ok))
                .show();
    }

    private static AlertDialog.Builder builder(Context context, Integer title, Object message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
        if (title != null) builder.setTitle(title);
        if (message instanceof Integer) builder.setMessage((Integer) message);
        else builder.setMessage(String.valueOf(message));
        return builder;
    }

    private static DialogInterface.OnClickListener run(Runnable runnable) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (runnable != null) runnable.run();
            }
        };
    }
}
