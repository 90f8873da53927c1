/*
 * A picture-source dialog with two text buttons, one for the camera and one for files. init
 * inflates the layout, keeps both buttons and disables cancel on outside touch. Callers attach
 * behavior through the two setters. Each setter wraps the callback in the inner listener, which
 * passes the dialog itself so the callback can dismiss it. A button has no click listener until
 * its setter is called.
 */
package com.lanrefen.healson.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elverix.htoh.nurse.R;

/**
 * 
 * 选择相机对话框
 */
public class ChoosePicDlg extends Dialog {

    private TextView mBtnCamera;
    private TextView mBtnFile;

    public ChoosePicDlg(Context context) {
        super(context, R.style.custom_dialog);
        init(context);
    }

    @SuppressLint("InflateParams")
	private void init(Context context) {
        LayoutInflater layout = LayoutInflater.from(context);
        View viewLayout = layout.inflate(R.layout.layout_choosepic_dlg, null);
        mBtnCamera = (TextView) viewLayout.findViewById(R.id.btn_camera);
        mBtnFile = (TextView) viewLayout.findViewById(R.id.btn_cfile);
        setContentView(viewLayout);
        // The dialog closes only through code or the back key.
        setCanceledOnTouchOutside(false);
    }

    /**
     * 调用相机的按钮
     * 
     * @param listener
     */
    public void setCameraButton(OnChooseBtnClickListener listener) {
        mBtnCamera.setOnClickListener(new OnBtnClickListener(listener));
    }

    /**
     * 调用相册的按钮
     * 
     * @param listener
     */
    public void setFileButton(OnChooseBtnClickListener listener) {
        mBtnFile.setOnClickListener(new OnBtnClickListener(listener));
    }

    private class OnBtnClickListener implements View.OnClickListener {

        private OnChooseBtnClickListener listener = null;

        public OnBtnClickListener(OnChooseBtnClickListener listener) {
            this.listener = listener;
        }

        public void onClick(View v) {
            // The callback is called without a null check, so the setters must not be given null.
            listener.onClick(ChoosePicDlg.this);
        }

    }

    /**
     * 点击相机监听器
     * 
     */
    public interface OnChooseBtnClickListener {
        void onClick(ChoosePicDlg dialog);
    }

}
