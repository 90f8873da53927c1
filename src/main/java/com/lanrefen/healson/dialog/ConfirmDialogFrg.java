/*
 * Dialog fragment that puts a caller-supplied view under a title, between OK and Cancel buttons.
 * setTitle, setContentView and setListener must be called before the dialog is shown, because
 * onCreateDialog reads all three when it builds the view.
 */
package com.lanrefen.healson.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elverix.htoh.nurse.R;

/**
 * Dialog with a title, the caller's content view and OK/Cancel. OK only calls the listener,
 * which dismisses the dialog once the input is accepted; Cancel dismisses it.
 */
public class ConfirmDialogFrg extends DialogFragment {

    public interface OnConfirmListener {
        void onConfirm(DialogFragment dialog);
    }

    private String title;

    /**
     * The view is added to the dialog's frame in each onCreateDialog. It must have no parent at
     * that moment, or addView throws IllegalStateException.
     */
    private View contentView;

    private OnConfirmListener listener;

    public ConfirmDialogFrg() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated with a null root because the AlertDialog supplies the container
        // through setView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.confirm_dialog_frg, null);

        ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(title);
        ((FrameLayout) view.findViewById(R.id.fl_dialog_content)).addView(contentView);

        view.findViewById(R.id.btn_dialog_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null listener makes this throw. The dialog stays open until the listener calls
                // dismiss on the fragment it receives.
                listener.onConfirm(ConfirmDialogFrg.this);
            }
        });
        view.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The buttons come from the custom layout, not from AlertDialog's own positive and
        // negative buttons, so a click never dismisses the dialog automatically.
        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

}
