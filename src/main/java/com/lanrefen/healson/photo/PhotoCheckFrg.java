/*
 * Shows a titled horizontal strip of photo attachments and drives two child screens:
 * PhotosActivity to pick local photos and ShowPhotoActivity to view or delete them. The fragment
 * owns the paths list, which HPhotoImgAdatper reads directly; results from both screens edit that
 * list and then post a refresh through DelayHandler 500 ms later. The arguments carry title, id
 * and isShow; the id becomes an offset on the request and message codes, so several instances in
 * one host get distinct codes. Attachments with id 0 are local picks, and those with other ids are
 * kept when a new pick replaces the local ones.
 */
package com.lanrefen.healson.photo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanrefen.healson.base.BaseFrg;
import com.lanrefen.healson.view.HorizontalListView;
import com.elverix.htoh.nurse.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoCheckFrg extends BaseFrg {

	private static final int REQUEST_CHECK_PHOTO = 102;
	private static final int REQUEST_SHOW_PHOTO = 103;
	private static final int MAX_PIC = 10;

	private TextView titleText;
	private HorizontalListView hListView;
	private DelayHandler handler;
	private String title;
	private boolean isShow;
	private int msgWhatOffset;
	private int requestCheckPhoto;
	private int requestShowPhoto;
	private HPhotoImgAdatper adapter;
	private ArrayList<Attach> paths;
	
	/** Android re-creates the fragment with this constructor and hands it the saved arguments. */
	public PhotoCheckFrg() {
		this(null, 0, false);
	}

	public PhotoCheckFrg(String title, int id, boolean isShow) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putInt("id", id);
		args.putBoolean("isShow", isShow);
		setArguments(args);
		// paths is not part of the arguments, so a fragment recreated by Android starts with an
		// empty list.
		paths = new ArrayList<Attach>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		this.title = args.getString("title");
		this.isShow = args.getBoolean("isShow");
		// Example: id 3 gives offset 3000, request codes 3102 and 3103, and refresh message 3010.
		this.msgWhatOffset = args.getInt("id") * 1000;
		this.requestCheckPhoto = this.msgWhatOffset + REQUEST_CHECK_PHOTO;
		this.requestShowPhoto = this.msgWhatOffset + REQUEST_SHOW_PHOTO;
		handler = new DelayHandler(this, msgWhatOffset);
	}

	@Override
	public int getViewLayoutId() {
		return R.layout.frg_mdc_photo_check;
	}

	@Override
	public void initView(View view) {
		titleText = (TextView) view.findViewById(R.id.tv_name);
		hListView = (HorizontalListView) view.findViewById(R.id.hlv_record);
	}

	@Override
	public void fillData() {
		titleText.setText(title);
		adapter = new HPhotoImgAdatper(isShow, paths);
		hListView.setAdapter(adapter);
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In edit mode position 0 is the add tile, so list indexes are one less than
				// positions.
				if (!isShow) {
					if(position==0){
						showAllPics();
					}else{
						showPhoto(position-1);
					}
				}else{
					showPhoto(position);
				}
			}
		});
	}

	/**
	 * 查看所有或多选拍照
	 */
	private void showAllPics(){
		if(paths.size()<MAX_PIC){
			Intent intent = new Intent(getActivity(),PhotosActivity.class);
			ArrayList<String> contains = new ArrayList<String>();
			for (Attach attach : paths) {
				// Local picks are passed as already checked so that the picker shows them ticked.
				if(attach.getId()==0){
					contains.add(attach.getPath());
				}
			}
			// Example: 4 server photos and 3 local ones give 10-7+3 = 6, room for the 3 re-picked
			// locals plus 3 more.
			intent.putExtra("max", MAX_PIC-paths.size()+contains.size());
			intent.putStringArrayListExtra("checked_paths", contains);
			startActivityForResult(intent, requestCheckPhoto);
		}else{
			showToast("最多选择" + MAX_PIC + "张照片");
		}
	}
	
	/**
	 * 查看选中照片
	 * @param position
	 */
	public void showPhoto(int position) {
		Intent intent = new Intent(getActivity(), ShowPhotoActivity.class);
		intent.putParcelableArrayListExtra("photo_attachs", paths);
		intent.putExtra("position", position);
		startActivityForResult(intent,
				requestShowPhoto);
	}
	
	/**
	 * 刷新照片
	 */
	public void refreshList(){
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == requestCheckPhoto) {
			if (resultCode == getActivity().RESULT_OK) {
				// The picker returns the whole local selection, so all existing local attachments
				// are dropped and replaced while server attachments stay.
				List<String> checkedPhotos = data.getStringArrayListExtra("checked_urls");
				List<Attach> localAttachs = new ArrayList<Attach>();
				for (Attach attachTmp : paths) {
					if(attachTmp.getId()==0){
						localAttachs.add(attachTmp);
					}
				}
				paths.removeAll(localAttachs);
				for (String path : checkedPhotos) {
					Attach attach = new Attach();
					attach.setId(0);
					attach.setPath(path);
					paths.add(attach);
				}
				// The refresh goes through the handler, so it runs only if the fragment is still
				// reachable when the message arrives.
				Message msg = Message.obtain();
				msg.what = DelayHandler.MSG_REFRESH_LIST + msgWhatOffset;
				handler.sendMessageDelayed(msg, 500);
			}
		}

		if (requestCode == requestShowPhoto) {
			if (resultCode == getActivity().RESULT_OK) {
				List<Attach> delPaths = data
						.getParcelableArrayListExtra("del_attachs");
				List<Attach> delTempList = new ArrayList<Attach>();
				// Entries are matched by path and not by object, and every entry with a matching
				// path is removed.
				for (Attach delPath : delPaths) {
					for (Attach path : paths) {
						if (delPath.getPath().equals(path.getPath())) {
							delTempList.add(path);
						}
					}
				}
				paths.removeAll(delTempList);
				Message msg = Message.obtain();
				msg.what = DelayHandler.MSG_REFRESH_LIST + msgWhatOffset;
				handler.sendMessageDelayed(msg, 500);

			}
		}
	}

	/**
	 * @return the paths
	 */
	public List<Attach> getPaths() {
		// Returns the live list; changes made through it show only after refreshList.
		return paths;
	}

	/**
	 * @param addPaths the paths to add
	 */
	public void addPaths(List<Attach> addPaths) {
		// Appends without notifying the adapter, so refreshList must follow if the strip is
		// already shown.
		this.paths.addAll(addPaths);
	}
	
}
