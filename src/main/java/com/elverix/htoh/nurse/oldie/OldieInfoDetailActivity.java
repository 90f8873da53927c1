/*
 * Shows one elderly person's stored base record as the list header and their contacts as the list
 * rows. onCreate reads the "obiId" extra, looks the record up in the local table through
 * OldieServer, fills an OldieInfoDetailHolder and adds its view as the ListView header, then
 * attaches ItemAdapter, which draws rows from the dtos list. loadRelation fetches the contacts
 * over HTTP through a Loader; its cache and network success callbacks both append to dtos and
 * refresh the adapter, and loading is shown until a success or error callback dismisses it.
 */
package com.elverix.htoh.nurse.oldie;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.data.CacheTime;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.StrUtils;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.oldie.db.OldieServer;

import java.util.ArrayList;
import java.util.List;

/**
 * 老人基本信息展示页面
 */
public class OldieInfoDetailActivity extends BaseActivity{
    /**
     * Created on the first loadRelation call and reused on any later call, so the anonymous
     * callbacks are built only once.
     */
    private Loader<OldieRelationDto> relationLoader;
    private ItemAdapter itemAdapter;
    /**
     * Backing list for ItemAdapter; rows from each success callback are appended to it and it is
     * not cleared here.
     */
    private ArrayList<OldieRelationDto> dtos;
    /**
     * Null when the local table holds no row with the requested id; the header then keeps its
     * layout defaults and no contacts are loaded.
     */
    private OldieBaseInfoDto infoDto;
    private ListView listView;
    private OldieServer oldieServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nurse_oldie_info_detail);
        setActivityTitle("基本信息");
        registerBackBtn();
        dtos=new ArrayList<OldieRelationDto>();
        // Falls back to -1 when the extra is absent, so the lookup below finds a record only if a
        // row with id -1 exists.
        int obiId=getIntent().getIntExtra("obiId", -1);
        oldieServer=OldieServer.getInstance(getApplicationContext());
        infoDto=oldieServer.get(obiId);
        listView=(ListView) findViewById(R.id.list_view);
        OldieInfoDetailHolder detailHolder=new OldieInfoDetailHolder(this);
        detailHolder.fillData(infoDto);
        // The header is added before setAdapter, which older Android releases require for header
        // views.
        listView.addHeaderView(detailHolder.getView());
        itemAdapter=new ItemAdapter();
        listView.setAdapter(itemAdapter);
        // Without a stored record there is no id to load the contacts for.
        if(infoDto!=null) loadRelation();
	}
	
	/**
	 * 载入联系人
	 */
	private void loadRelation() {
		if(relationLoader==null) relationLoader = new Loader<OldieRelationDto>(this){
			@Override
			public void onCacheSuccess(List<OldieRelationDto> beans) {
				super.onCacheSuccess(beans);
				// The cache path and the network path share one handler, so either can fill the
				// list.
				success(beans);
			}
			@Override
			public void onSuccess(List<OldieRelationDto> beans) {
				super.onSuccess(beans);
				success(beans);
			}
			
			private void success(List<OldieRelationDto> beans){
				OldieInfoDetailActivity.this.dismissLoading();
				// Appends rather than replaces, so a cache delivery followed by a network delivery
				// adds both batches.
				dtos.addAll(beans);
				itemAdapter.notifyDataSetChanged();
			}
			@Override
			public void onError(String error) {
				super.onError(error);
				OldieInfoDetailActivity.this.dismissLoading();
				showToast(error);
			}
		};
		// The query uses the id of the stored record, not the raw extra; onCreate calls this only
		// when that record exists.
		String url = HttpOperation.BASE_URL+"/oldie/app/nurse/myoldie/relations"+"?obiId="+infoDto.getId();
		// Cached results are allowed for the relation-specific cache time, and the request
		// requires a logged-in user.
		LoadConfig config = LoadConfig.getInstance().setCache(true).setCheckLogin(true).setCacheTime(CacheTime.CACHE_OLDIE_RELATIONS);
		// Paired with dismissLoading in success and onError, so any outcome hides the indicator.
		showLoading();
		relationLoader.loadAssessByAsync(url, this,config);
    }
	
    private class ItemAdapter extends BaseAdapter {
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
			// Rows have no stable ids; the position is the id.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled row views: the TextViews are looked up once per inflated row and
            // kept in the view's tag.
            ViewHolder holder=null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_oldie_relation, parent,false);
                holder=new ViewHolder();
                holder.nameText=(TextView) convertView.findViewById(R.id.tv_contact_name);
                holder.telText=(TextView) convertView.findViewById(R.id.tv_contact_tel);
                holder.mailText=(TextView) convertView.findViewById(R.id.tv_contact_mail);
                convertView.setTag(holder);
			}else{
                holder=(ViewHolder) convertView.getTag();
            }
            OldieRelationDto dto=dtos.get(position);
            // Null fields are shown as empty text so a recycled row never keeps a previous
            // contact's value.
            holder.nameText.setText(StrUtils.defIfNull(dto.getName(),""));
            holder.telText.setText(StrUtils.defIfNull(dto.getTelephone(),""));
            holder.mailText.setText(StrUtils.defIfNull(dto.getEmail(),""));
			return convertView;
		}
	}

    private static class ViewHolder{
        private TextView nameText,telText,mailText;
    }
}
