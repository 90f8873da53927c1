/*
 * Receives confirm and cancel presses from a dialog fragment, which is passed in so the listener
 * can dismiss it.
 */
package com.lanrefen.healson.dialog;

import android.support.v4.app.DialogFragment;

public interface OnConfirmListener {

    void onConfirm(DialogFragment fragment);

    void onCancel(DialogFragment fragment);

}
