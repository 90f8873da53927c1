/*
 * Shows a pull-to-refresh list of the logged-in nurse's messages fetched from the message center
 * with type 1 and status 0. fillData reads the worker info from the login data, creates an empty
 * list and its adapter, then starts the first load. A swipe waits one second, stops the spinner
 * and loads again. The loader callback refills the same list the adapter reads, so
 * notifyDataSetChanged is enough to redraw. fillData uses listView, so initView must have run
 * before it.
 */
package com.elverix.htoh.nurse.hint;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrefen.healson.base.BaseFrg;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.elverix.htoh.nurse.NurseApplication;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.login.LoginDto;
import com.elverix.htoh.nurse.login.NurseWorkerInfoDto;

import java.util.ArrayList;
import java.util.List;

public class BirthdayHintFrg extends BaseFrg implements SwipeRefreshLayout.OnRefreshListener
{

	private ListView listView;
	/**
	 * Backing list shared with ItemAdapter; it is cleared and refilled in place after each load,
	 * never swapped.
	 */
	private ArrayList<JgMessageDto> dtos;
	private NurseWorkerInfoDto info;
	private ItemAdapter adapter;
	private Loader<JgMessageDto> msgLoader;
	private SwipeRefreshLayout swipeRefreshLayout;
	@Override
	public int getViewLayoutId()
	{
		return R.layout.frg_birthday_hint;
	}

	@Override
	public void initView(View view)
	{
		this.listView = (ListView)view.findViewById(R.id.list_view);
		this.swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefresh);
		swipeRefreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void fillData()
	{
		LoginDto dto = NurseApplication.getLoginDto();
		// Without login data, info stays null, loadMsg sends no request and the list stays empty.
		if (dto != null)
		{
			info = dto.getNurseWorkerInfo();
		}
		dtos = new ArrayList<JgMessageDto>();
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);
		loadMsg();
	}
	private void loadMsg(){
		if(info != null){
			// The loader is built on the first call and reused for every later refresh.
			if(msgLoader == null){
				msgLoader = new Loader<JgMessageDto>(getBaseActivity()) {

					@Override
					public void onSuccess(List<JgMessageDto> beans) {
						super.onSuccess(beans);
						dismissLoading();
						// A null result keeps the messages already shown, while an empty list
						// clears them.
						if(beans != null){
							dtos.clear();
							dtos.addAll(beans);
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onError(String msg) {
						super.onError(msg);
						dismissLoading();
						showToast(msg);
					}
				};
			}
			String url = new StringBuilder(HttpOperation.BASE_URL).append("/messagecenter/nurse/listmessagebytype").toString();
			// For a uid of 42 the full query becomes ?toUID=42&status=0&type=1.
			String param = "?toUID=" + info.getUid() + "&status=0&type=1";
			LoadConfig loadConfig = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
			msgLoader.loadAssessByAsync(new StringBuilder(url).append(param).toString(), getBaseActivity(),loadConfig);
		}
	}

	@Override
	public void onRefresh() {
		// The spinner is hidden after one second, so the reload that follows runs without the
		// refresh indicator showing.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				swipeRefreshLayout.setRefreshing(false);
				loadMsg();
			}
		}, 1000);
	}

	private static class ViewHolder{
		private TextView contentText;
	}
	private class ItemAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return dtos.size();
		}

		@Override
		public Object getItem(int position) {
			return dtos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated only when no recycled view is offered, and the ViewHolder in the
			// tag saves the findViewById lookup on reuse.
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hint_birthday_msg, parent,false);
				holder = new ViewHolder();
				holder.contentText = (TextView)convertView.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			JgMessageDto dto = dtos.get(position);
			holder.contentText.setText(dto.getContent());
			return convertView;
		}
	}
}
