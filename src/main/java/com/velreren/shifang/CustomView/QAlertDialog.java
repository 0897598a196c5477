/*
 * Builds and shows an alert in one step: the constructor hands everything to initView. initView
 * sets the title only when it is non-empty and always sets the message. It adds positive and
 * negative buttons only when their labels are non-empty. The positive button calls clickOk on the
 * listener if one was given, and the negative one only dismisses.
 */
package com.velreren.shifang.CustomView;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.velreren.shifang.Utils.CommonUtils;

/**
 * ***********************************
 * Des:对话框
 * ***********************************
 */
public class QAlertDialog extends AlertDialog {

    /**
     * Only the positive button reports back, so a cancel gives the caller no callback.
     */
    public interface QAlertDialogListener {
        public void clickOk();
    }

    public QAlertDialog(Context context, String title, String msg, String okBtn, String cancelBtn, final QAlertDialogListener listener) {
        super(context);
        initView(title, msg, okBtn, cancelBtn, listener);
    }

    private void initView(String title, String msg, String okBtn, String cancelBtn, final QAlertDialogListener listener) {
        if (!CommonUtils.isEmpty(title)) {
            setTitle(title);
        }
        setMessage(msg);
        if (!CommonUtils.isEmpty(okBtn)) {
            setButton(BUTTON_POSITIVE, okBtn, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (null != listener) {
                        listener.clickOk();
                    }
                }
            });
        }
        if (!CommonUtils.isEmpty(cancelBtn)) {
            setButton(BUTTON_NEGATIVE, cancelBtn, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    QAlertDialog.this.dismiss();
                }
            });
        }
        // Called at the end of construction, so callers get a dialog already on screen and need
        // not call show themselves.
        show();
    }
}
