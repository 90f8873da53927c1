package com.lanrefen.healson.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

public class CutDownTimer {

	private Button mButton;
	
	private int data;
	
	/**
	 * Starts counting immediately on construction.
	 */
	public CutDownTimer(Button button,int data){
		mButton=button;
		this.data=data;
		counterTimer();
	}
	
	
	public void counterTimer(){
		mButton.setText(""+data);
		// The button is changed here on the calling (main) thread; the worker thread only counts
		// and posts the text updates through the Handler.
		if(data>0){
			mButton.setClickable(false);
		}
		new Thread(){
			public void run() {
				while(data>0){
					Message msg = new Message();
					data--;
					msg.what=0;
					msg.arg1=data;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==0){
				mButton.setText(msg.arg1+"");
				// At zero the button is re-enabled and its label restored.
				if(msg.arg1==0){
					mButton.setClickable(true);
					mButton.setText("获取验证码");
				}
			};
		};
	};
	
}
