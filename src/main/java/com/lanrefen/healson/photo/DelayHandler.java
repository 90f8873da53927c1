/*
 * Delivers delayed list-refresh messages to a PhotoCheckFrg that it holds only weakly, so the
 * fragment can be collected while a message is still queued; the refresh runs only if the fragment
 * still exists.
 */
package com.lanrefen.healson.photo;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * @description postDelay handler for PhotoCheckFrg
 * 
 */
public class DelayHandler extends Handler {

	/**Refresh Id Message*/
	public static final int MSG_REFRESH_LIST = 10;
	
	private WeakReference<PhotoCheckFrg> reference;
	
	private int id;
	
	public DelayHandler(PhotoCheckFrg frg, int id) {
		reference = new WeakReference<PhotoCheckFrg>(frg);
		this.id = id;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		PhotoCheckFrg frg = reference.get();
		if(frg!=null){
			// Each fragment's offset is folded into the code it accepts, so offset 2000 answers
			// only what 2010 and ignores other instances' refreshes.
			if(msg.what == MSG_REFRESH_LIST+id){
				frg.refreshList();
			}
		}
	}
	
}
