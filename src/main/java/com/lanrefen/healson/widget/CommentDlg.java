/*
 * A dialog holding an editable message and OK and Cancel buttons. The button panel's enter
 * animation is loaded once in init and restarted on every show(). The two button setters set the
 * label, wrap the callback so it receives the dialog, and make the button visible. Because the
 * message is an EditText, getMessage returns whatever the user has typed, so the dialog can also
 * collect input.
 */
package com.lanrefen.healson.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elverix.htoh.nurse.R;

/**
 * 
 * 公用提示对话框
 */
public class CommentDlg extends Dialog {

    private EditText mMsgView;
    private Button mBtnOk;
    private Button mBtnCancel;

    /**
     * Kept in a field so show() can restart the same animation each time.
     */
    private Animation mPanelAnimation;

    public CommentDlg(Context context) {
        super(context, R.style.custom_dialog);
        init(context);
    }

    @SuppressLint("InflateParams")
	private void init(Context context) {
        LayoutInflater layout = LayoutInflater.from(context);
        View viewLayout = layout.inflate(R.layout.layout_common_dlg, null);
        LinearLayout btnLay = (LinearLayout) viewLayout.findViewById(R.id.lay_btn);
        mMsgView = (EditText) viewLayout.findViewById(R.id.msg);
        mBtnOk = (Button) viewLayout.findViewById(R.id.btn_ok);
        mBtnCancel = (Button) viewLayout.findViewById(R.id.btn_cancel);
        mPanelAnimation = AnimationUtils.loadAnimation(context, R.anim.dlg_button_enter);
        // The animation is attached to the panel rather than started here; show() starts it.
        btnLay.setAnimation(mPanelAnimation);
        setContentView(viewLayout);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        // The animation is started before super.show(), so the panel plays its entry each time the
        // dialog appears.
        mPanelAnimation.start();
        super.show();
    }

    /**
     * Returns the current text, including any user edits after setMessage.
     */
    public String getMessage() {
        return mMsgView.getText().toString();
    }

    public void setMessage(int resId) {
        mMsgView.setText(resId);
    }

    public void setMessage(String msg) {
        mMsgView.setText(msg);
    }

    /**
     * 确定按钮
     */
    public void setOkButton(int strId, OnCommBtnClickListener listener) {
        mBtnOk.setText(strId);
        mBtnOk.setOnClickListener(new OnBtnClickListener(listener));
        // Setting a listener always makes the button visible, even if the layout hid it.
        if (mBtnOk.getVisibility() != View.VISIBLE) {
            mBtnOk.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 取消按钮
     */
    public void setCancelButton(int strId, OnCommBtnClickListener listener) {
        mBtnCancel.setText(strId);
        mBtnCancel.setOnClickListener(new OnBtnClickListener(listener));
        if (mBtnCancel.getVisibility() != View.VISIBLE) {
            mBtnCancel.setVisibility(View.VISIBLE);
        }
    }

    private class OnBtnClickListener implements View.OnClickListener {

        private OnCommBtnClickListener listener = null;

        public OnBtnClickListener(OnCommBtnClickListener listener) {
            this.listener = listener;
        }

        public void onClick(View v) {
            // Passes the dialog rather than the view, so the callback can dismiss it.
            listener.onClick(CommentDlg.this);
        }

    }

    /**
     * 点击监听器
     * 
     * @ClassName: OnCommBtnClickListener
     */
    public interface OnCommBtnClickListener {
        void onClick(CommentDlg dialog);
    }

}
