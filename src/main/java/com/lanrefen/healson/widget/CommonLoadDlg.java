/*
 * A loading dialog with a title text, an icon and a spinning LoadingLayout, inflated in init.
 * setTitle is overridden to write into the layout's text view. setVisible toggles the spinner,
 * whose own setVisibility override starts or stops its animation. Only the one-argument
 * constructor calls init; setTitle, setIcon and setVisible rely on the fields init assigns.
 */
package com.lanrefen.healson.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverix.htoh.nurse.R;

/**
 * 标题加载提示正在加载框 公用提示对话框
 */
public class CommonLoadDlg extends Dialog {

    private TextView mTitleView;
    private LoadingLayout mView;
    private ImageView mIcon = null;

    public CommonLoadDlg(Context context) {
        super(context, R.style.custom_dialog);
        init(context);
    }

    @SuppressLint("InflateParams")
	private void init(Context context) {
        LayoutInflater layout = LayoutInflater.from(context);
        View viewLayout = layout.inflate(R.layout.layout_common_hloading, null);
        mTitleView = (TextView) viewLayout.findViewById(R.id.loading_text);
        mIcon = (ImageView) viewLayout.findViewById(R.id.loading_view);
        mView = (LoadingLayout) viewLayout.findViewById(R.id.loading_lay);
        setContentView(viewLayout);
        setCanceledOnTouchOutside(false);
    }
    
    /**
     * GONE both hides the spinner and, through LoadingLayout's override, clears its animation;
     * VISIBLE restarts it.
     */
    public void setVisible(boolean flag){
        if(flag){
            mView.setVisibility(View.VISIBLE);
        }else{
            mView.setVisibility(View.GONE);
        }
    }

    public void setIcon(int iconId) {
        mIcon.setImageResource(iconId);
    }

    public void setIcon(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
    }

    /**
     * Writes into the layout's text view instead of the dialog window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        mTitleView.setText(titleId);
    }

    public CommonLoadDlg(Context context, int resLayout) {
        super(context);
    }

    public CommonLoadDlg(Context context, int theme, int resLayout) {
        super(context, theme);
    }
}
