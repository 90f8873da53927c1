/*
 * Runs after the auto-login check and loads data in a fixed order before opening the main screen.
 * First it fetches the code dictionary. Then it fetches the elders assigned to the logged-in
 * nurse, stores them, and starts MainActivity. The elder request only starts from a dictionary
 * callback, so elders never load before the dictionary step finishes. Any error in either step
 * shows a toast and returns to the login page.
 */
package com.elverix.htoh.nurse;

import android.content.Intent;
import android.os.Bundle;

import com.lanrefen.healson.data.GloableValue;
import com.lanrefen.healson.db.dict.DictServer;
import com.lanrefen.healson.db.dict.Dictionary;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.elverix.htoh.nurse.login.AutoLoginActivity;
import com.elverix.htoh.nurse.main.MainActivity;
import com.elverix.htoh.nurse.oldie.OldieBaseInfoDto;
import com.elverix.htoh.nurse.oldie.db.OldieServer;

import java.util.List;

public class LoadingActivity extends AutoLoginActivity {
	/**
	 * Created anew on each loadCodeDictionary call; its callbacks chain into loadOldie.
	 */
	private Loader<Dictionary> codeLoader;
	/**
	 * Created on the first loadOldie call and reused after that.
	 */
	private Loader<OldieBaseInfoDto> oldieLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
	}

	@Override
	protected void checkFinished() {
		super.checkFinished();
		// Each time the base class reports the check as finished, the whole dictionary-then-elders
		// chain starts again.
		loadCodeDictionary();
	}

	private void loadCodeDictionary() {
		codeLoader = new Loader<Dictionary>(this) {

			@Override
			public void onSuccess(List<Dictionary> beans) {
				super.onSuccess(beans);
				DictServer dictServer = DictServer
						.getInstance(LoadingActivity.this);
				// Old rows are deleted before the server list is inserted, and only then does the
				// elder load start.
				dictServer.delete(null, null);
				dictServer.insert(beans);
				loadOldie();
			}

			@Override
			public void onError(String error) {
				super.onError(error);
				showToast(error);
				backLoginPage();
			}

			// On a cache hit nothing is written to the database; the flow goes straight on to the
			// elders.
			@Override
			public void onCacheSuccess(List<Dictionary> beans) {
				super.onCacheSuccess(beans);
				loadOldie();
			}
		};
		// The dictionary result may be cached, unlike the elder list below.
		LoadConfig config = LoadConfig.getInstance().setCacheResult(true)
				.setCheckLogin(true).setCacheTime(10800);
		codeLoader.loadAssessByAsync(HttpOperation.BASE_URL
				+ GloableValue.URL_CODEDIC_LIST_ALL, this, config);
	}
	
	public void goMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		close();
	}

	/**
	 * 加载老人
	 */
	private void loadOldie() {
		if (oldieLoader == null) {
			oldieLoader = new Loader<OldieBaseInfoDto>(this) {

				@Override
				public void onSuccess(List<OldieBaseInfoDto> beans) {
					super.onSuccess(beans);
					processData(beans);
					goMain();
				}

				@Override
				public void onError(String error) {
					super.onError(error);
					showToast(error);
					backLoginPage();
				}
			};
		}
		StringBuilder url = new StringBuilder(String.valueOf(HttpOperation.BASE_URL));
		url.append("/oldie/app/nurse/myoldie/list?");
		url.append("nurseUid=");
		// The nurse id comes from the stored login DTO, so the login flow must have set it before
		// this runs.
		url.append(NurseApplication.getLoginDto().getUser().getId());
		// Caching is turned off, so the elder list is requested from the server on every run.
		LoadConfig config = LoadConfig.getInstance().setCache(false)
				.setCheckLogin(true);
		oldieLoader.loadAssessByAsync(url.toString(), this, config);
	}

	private void processData(List<OldieBaseInfoDto> beans) {
		OldieServer oldieServer = OldieServer
				.getInstance(getApplicationContext());
		oldieServer.clear();
		oldieServer.insertList(beans);
		// Both default-elder keys are set only when the list is non-empty. For example, with
		// elders [id 12, id 30], both "nurse_record" and "life_record" map to 12. With an empty
		// list, both keys keep their earlier values.
		if (beans.size() > 0) {
			NurseApplication.putOldie("nurse_record", beans
					.get(0).getId());
			NurseApplication.putOldie("life_record", beans
					.get(0).getId());
		}
	}
}
