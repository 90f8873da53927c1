/*
 * Shows the nurse's assigned residents in an expandable list, grouped by getNlvId. fillData
 * renders whatever OldieServer has stored locally. The title-bar refresh fetches the list from the
 * server, replaces the local store, stores the first resident's id under the nurse_record and
 * life_record keys, and re-renders. The back action pops the back stack, which returns to the
 * fragment that was hidden when this one was added.
 */
package com.elverix.htoh.nurse.main;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanrefen.healson.base.BaseFrg;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.elverix.htoh.nurse.NurseApplication;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.oldie.NurseOldieAdater;
import com.elverix.htoh.nurse.oldie.OldieBaseInfoDto;
import com.elverix.htoh.nurse.oldie.db.OldieServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WorkNurseFrg extends BaseFrg {
    private ExpandableListView listView;
    private TextView back;
    private OldieServer oldieServer;
    private Loader<OldieBaseInfoDto> loader;
    private FragmentManager fm;

    @Override
    public int getViewLayoutId() {
        return R.layout.work_frg_nurse;
    }

    @Override
    public void initView(View root) {
        setFrgTitle("护理人员");
        listView = (ExpandableListView) root.findViewById(R.id.list_view);
        back = (TextView) root.findViewById(R.id.action_back);
        back.setVisibility(View.VISIBLE);
        back.setClickable(true);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fm = getFragmentManager();
                fm.popBackStack();
            }
        });
        setFrgRightImgRefresh(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOldie();
            }
        });
    }

    @Override
    public void fillData() {
        oldieServer = OldieServer.getInstance(getActivity().getApplicationContext());
        List<OldieBaseInfoDto> oldies = oldieServer.getAll();
        createData(oldies);
    }

    private void loadOldie() {
        // The loader is built once, on the first refresh, and reused for later ones.
        if (loader == null)
            loader = new Loader<OldieBaseInfoDto>(getBaseActivity()) {
                @Override
                public void onSuccess(List<OldieBaseInfoDto> beans) {
                    super.onSuccess(beans);
                    dismissLoading();
                    processData(beans);
                }

                @Override
                public void onError(String error) {
                    super.onError(error);
                    dismissLoading();
                    showToast(error);
                }
            };
        // The request is tied to the logged-in user's id, and the config passes
        // setCheckLogin(true) with caching off, so each refresh goes to the server.
        String url = HttpOperation.BASE_URL + "/oldie/app/nurse/myoldie/list?nurseUid=" + NurseApplication.getLoginDto().getUser().getId();
        LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
        // Both callbacks call dismissLoading, so the indicator shown here is cleared on success
        // and on error.
        showLoading();
        loader.loadAssessByAsync(url, getBaseActivity(), config);
    }

    private void processData(List<OldieBaseInfoDto> beans) {
        // The local store is cleared and refilled, so the next fillData shows exactly this result.
        oldieServer.clear();
        oldieServer.insertList(beans);

        // Skipped for an empty list, which leaves any earlier stored ids unchanged.
        if (beans.size() > 0){
            NurseApplication.putOldie("nurse_record", beans.get(0).getId());
            NurseApplication.putOldie("life_record", beans.get(0).getId());
        }
        createData(beans);
    }

    private void createData(List<OldieBaseInfoDto> beans) {
        // The TreeMap keeps groups sorted by getNlvId. For example, ids 3, 1, 3 give group 1 and
        // then group 3, with both id-3 residents kept in their arrival order.
        TreeMap<Integer, List<OldieBaseInfoDto>> map = new TreeMap<>();
        Map<Integer, String> nlvMap = new HashMap<>();
        for (OldieBaseInfoDto dto : beans) {
            List<OldieBaseInfoDto> list = map.get(dto.getNlvId());
            if (list == null) {
                list = new ArrayList<>();
                map.put(dto.getNlvId(), list);
                // Each group's label is the care level of the first resident seen with that id.
                nlvMap.put(dto.getNlvId(), dto.getCareLevel());
            }
            list.add(dto);
        }

        NurseOldieAdater adapter = new NurseOldieAdater(listView, map, nlvMap);
        listView.setAdapter(adapter);
    }
}
