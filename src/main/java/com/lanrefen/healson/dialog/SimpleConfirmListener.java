/*
 * Default listener: cancel dismisses the fragment while confirm does nothing, so a subclass
 * overrides onConfirm and dismisses there if the dialog should close.
 */
package com.lanrefen.healson.dialog;

import android.support.v4.app.DialogFragment;

public class SimpleConfirmListener implements OnConfirmListener{
    @Override
    public void onConfirm(DialogFragment fragment) {

    }

    @Override
    public void onCancel(DialogFragment fragment) {
        fragment.dismiss();
    }
}
