/*
 * Fragment counterpart of the paging list base. It pages through data cached in a database and
 * keyed by saveUrl and saveParams, and subclasses supply the list view, the adapter and the
 * abstract load steps. loadData reads a page from a fresh cache entry or asks for new or further
 * data. Network results go to the top, and cached pages are appended. first and last track the
 * bounds already shown.
 */
package com.lanrefen.healson.base;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lanrefen.healson.db.base.BaseDBServer;
import com.lanrefen.healson.db.cache.UrlCache;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.util.CalendarUtils;
import com.lanrefen.healson.widget.MListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 适用于MListView的Fragment基类
 */
public abstract class PageCacheFrg<T> extends BaseFrg implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * listView and adapter must both be assigned by the subclass before initListView binds them.
     */
    protected MListView listView;
    protected BaseAdapter adapter;
    /**
     * first == null means nothing has been loaded yet, and loadData uses it to choose loadNewDatas
     * over loadMoreDatas. last follows the tail of each appended cached page.
     */
    protected T first, last;
    /**
     * A cached page shorter than this is treated as the end of the data.
     */
    protected int pageSize = 10;
    protected BaseDBServer baseDBServer;
    protected UrlCache urlCache;
    protected String saveUrl = ""; // 保存到数据库的网络地址
    protected String saveParams = ""; // 保存到数据库的请求参数
    protected List<T> datas = new ArrayList<T>();

    /**
     * When true, the next loadLocalSuccess clears datas, first and last before appending, then
     * sets this back to false.
     */
    protected boolean isRefresh = false;
    /**
     * Holds 600 and reaches the loader only through getConfig.
     */
    protected long cacheTime = 10 * 60; // 缓存时间


    protected void initListView(final boolean isLoadRefresh, final boolean isLoadMore) {
        // The database server is obtained here rather than in a lifecycle method. initListView
        // must therefore run, while the fragment is attached, before loadData or loadLocalSuccess.
        baseDBServer = BaseDBServer.getInstance(getActivity());
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(isLoadMore);
        listView.setPullRefreshEnable(isLoadRefresh);
        if (isLoadRefresh) {
            listView.setRefreshTime(CalendarUtils.getFormatNowTime());
        }
        // 添加监听器
        listView.setXListViewListener(new MListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // The flags are captured at setup, so a disabled gesture triggers no load.
                if (isLoadRefresh) {
                    loadRefrshDatas();
                }
            }

            @Override
            public void onLoadMore() {
                if (isLoadMore) {
                    loadData();
                }
            }
        });
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    protected void loadData() {
        initLoader();
        urlCache = baseDBServer.queryUrl(saveUrl, saveParams);
        // Fresh means the overdue time is within getCacheTime() milliseconds of now, either side.
        // For example, a gap of 1,000 ms with a cache time of 600,000 reads the cache.
        if (urlCache != null
                && Math.abs(urlCache.getOverdue() - System.currentTimeMillis()) <= urlCache
                .getCacheTime()) {
            List<T> cacheDatas = getCacheDatas();
            if (cacheDatas.isEmpty()) { // 缓存没有数据，表示需要过期了
                if (first == null) {
                    loadNewDatas();
                } else {
                    loadMoreDatas();
                }
            } else {
                if (first == null) {
                    first = cacheDatas.get(0);
                }
                last = cacheDatas.get(cacheDatas.size() - 1);
                // A short page, for example 4 items with pageSize 10, still has its 4 items
                // appended while loadMoreDatas is asked for more.
                if (cacheDatas.size() < pageSize) {
                    loadMoreDatas();
                }
                datas.addAll(cacheDatas);
                adapter.notifyDataSetChanged();
                listView.stopLoadMore();
            }
        } else {
            loadNewDatas();
        }
    }

    protected abstract void initLoader();

    protected abstract List<T> getCacheDatas();

    protected abstract void loadNewDatas();

    protected abstract void loadMoreDatas();

    protected abstract void loadRefrshDatas();

    protected void loadCloudSuccess(List<T> beans) {
        dismissLoading();
        listView.setRefreshTime(CalendarUtils.getFormatNowTime());
        listView.stopRefresh();
        if (beans.isEmpty()) {
            showToast("没有更多数据了");
            return;
        }
        // Inserted at index 0, with first and last left unchanged. An empty result only shows the
        // toast.
        datas.addAll(0, beans);
        adapter.notifyDataSetChanged();
    }

    protected void loadLocalSuccess(UrlCache cache) {
        dismissLoading();
        listView.stopLoadMore();
        if (isRefresh) {
            isRefresh = false;
            first = null;
            last = null;
            datas.clear();
        }
        urlCache = baseDBServer.queryUrl(saveUrl, saveParams);
        if (urlCache != null
                && Math.abs(urlCache.getOverdue() - System.currentTimeMillis()) <= urlCache
                .getCacheTime()) {
            List<T> cacheDatas = getCacheDatas();
            // The first page sets first without a toast. A later short or empty page shows the
            // end-of-data toast. A stale or missing entry adds nothing.
            if (!cacheDatas.isEmpty()) {
                last = cacheDatas.get(cacheDatas.size() - 1);
                if (first == null) {
                    first = cacheDatas.get(0);
                } else if (cacheDatas.size() < pageSize) {
                    showToast("没有更多数据了");
                }
                datas.addAll(cacheDatas);
                adapter.notifyDataSetChanged();
            } else {
                if (first != null) {
                    showToast("没有更多数据了");
                }
            }
        }
    }

    protected LoadConfig getConfig(boolean isCheckLogin) {
        // Copies saveUrl, saveParams and cacheTime as they are at call time.
        return LoadConfig.getInstance().setSaveUrl(saveUrl).setSaveParams(saveParams)
                .setCheckLogin(isCheckLogin).setShowLog(true).setCacheTime(cacheTime);
    }

    protected void loadError(String error) {
        listView.stopLoadMore();
        listView.stopRefresh();
        dismissLoading();
        showToast(error);
    }
}
