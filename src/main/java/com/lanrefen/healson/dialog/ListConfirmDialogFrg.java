/*
 * Shows a dialog built from the dialog_confirm_list layout: an optional title row, a ListView
 * filled from a caller-supplied BaseAdapter, and confirm and cancel buttons. onCreateDialog reads
 * the title, adapter and listener fields at the moment the dialog is built, so the constructor or
 * setters must run before the fragment is shown. Button presses go to the OnConfirmListener with
 * this fragment as argument; with no listener set, either button simply closes the dialog.
 */
package com.lanrefen.healson.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elverix.htoh.nurse.R;

/**
 * The lint check is silenced because of the constructor with arguments below. A fragment made
 * through the empty constructor keeps all three fields null until the setters are called: the
 * title row is hidden, the list has no adapter and both buttons only dismiss.
 */
@SuppressLint("ValidFragment")
public class ListConfirmDialogFrg extends DialogFragment {

    private String title;

    private OnConfirmListener listener;

    private BaseAdapter adapter;

    public ListConfirmDialogFrg() {
    }

    /**
     * Stores the title, adapter and listener in fields; nothing is written to the fragment's
     * arguments bundle.
     */
    public ListConfirmDialogFrg(String title, String msg, BaseAdapter adapter, OnConfirmListener listener) {
        this.title = title;
        this.adapter = adapter;
        this.listener = listener;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The layout is inflated without a parent because AlertDialog.Builder.setView attaches it
        // later.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm_list, null);

        Button confirmBtn = (Button) view.findViewById(R.id.btn_dialog_ok);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_dialog_cancel);
        LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.dialog_title);
        ListView listView = (ListView) view.findViewById(R.id.list_item);

        // A null title hides the whole title row rather than showing an empty text.
        if (title == null) {
            titleLayout.setVisibility(View.GONE);
        } else {
            TextView titleText = (TextView) view.findViewById(R.id.tv_dialog_title);
            titleText.setText(title);
        }

        // With no adapter the ListView stays empty but the buttons still work.
        if (getAdapter() != null) {
            listView.setAdapter(getAdapter());
        }

        builder.setView(view);

        // Declared final so both click handlers can capture it and dismiss it when there is no
        // listener.
        final AlertDialog alertDialog = builder.create();

        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Once a listener is set, the dialog is not dismissed here; closing it is up to
                // the listener. SimpleConfirmListener, for example, dismisses on cancel but leaves
                // the dialog open on confirm.
                if (listener != null) {
                    listener.onConfirm(ListConfirmDialogFrg.this);
                } else {
                    alertDialog.dismiss();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(ListConfirmDialogFrg.this);
                } else {
                    alertDialog.dismiss();
                }
            }
        });

        return alertDialog;

    }

    public String getTitle() {
        return title;
    }

    /**
     * Setters take effect only on the next onCreateDialog; a dialog already shown keeps its old
     * title, adapter and listener.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public OnConfirmListener getListener() {
        return listener;
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

}
