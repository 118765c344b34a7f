/*
 * Builds an AlertDialog with a download button and a cancel button; it does not show it. The
 * download button reports its click through AdReporter and then calls the listener. The cancel
 * button only calls the listener. Both the listener and adInfo may be null.
 */
package com.liquid.union.sdk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.liquid.union.sdk.R;

import ad.waterfall.AdInfo;
import ad.waterfall.AdReporter;

/**
 * The confirm dialog shown before a download ad starts its download. The caller shows it.
 */
public class UnionSDKDialog {

    /**
     * Callbacks for the two buttons; exactly one of them runs for each button press.
     */
    public interface OnDownloadDialogBtnClickListener {
        void onDownload();

        void onCancel();
    }

    public static Dialog showDownloadSureDialog(Context context, final OnDownloadDialogBtnClickListener listener, AdInfo adInfo) {
        // A null adInfo or an empty app name leaves the plain resource text as the message. With a
        // name, the name goes on the first line and the resource text goes below it.
        String name = adInfo == null ? null : adInfo.getDownloadAppName();
        String message = context.getString(R.string.union_download_dialog_message);
        if (!TextUtils.isEmpty(name)) {
            message = name + "\n" + message;
        }
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.union_download_dialog_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The report comes before the null check, so a download click is counted
                        // even when no listener is given.
                        AdReporter.reportDownloadDialogClick();
                        if (listener != null) {
                            listener.onDownload();
                        }
                    }
                })
                .setNegativeButton(R.string.union_download_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
    }
}
