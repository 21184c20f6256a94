/*
 * Callbacks for the download and cancel buttons of an information dialog.
 */
package com.selvirel.android.listener;

public interface InfoDialogListener {
    void OnDialogDownloadBtnClickListener();

    void OnCancelBtnClickListener();
}
