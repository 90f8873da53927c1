/*
 * Base for list screens that page through data cached in a database and keyed by saveUrl and
 * saveParams. Subclasses supply the list view, the adapter and the abstract load steps. loadData
 * checks whether the cache entry for the key is still fresh, then either shows a page from it or
 * asks for new or further data. loadCloudSuccess puts network results at the top, loadLocalSuccess
 * appends cached pages, and first and last track the bounds of what has been shown.
 */
package com.lanrefen.healson.base;

import android.os.Bundle;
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
 * 适用于MListView页面的基类
 */
public abstract class PageCacheActivity<T> extends BaseActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * listView and adapter must both be assigned by the subclass before initListView binds them.
     */
    protected MListView listView;
    protected BaseAdapter adapter;
    /**
     * first == null means nothing has been loaded yet, and loadData uses it to choose loadNewDatas
     * over loadMoreDatas. last moves to the tail of every appended cached page.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so later calls to loadData and loadLocalSuccess can query the
        // cache.
        baseDBServer = BaseDBServer.getInstance(this);
    }

    protected void initListView(final boolean isLoadRefresh, final boolean isLoadMore) {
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
                // The flags are captured at setup, so a disabled gesture triggers no load even if
                // the list still calls back.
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
        // The entry counts as fresh while its overdue time is within getCacheTime() milliseconds
        // of now, on either side. For example, overdue 1,000 ms before now with a cache time of
        // 600,000 gives 1,000 ≤ 600,000, so the cache is read.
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
                // appended below while loadMoreDatas is asked for the rest.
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
        // New items are inserted at index 0, and first and last are left unchanged. An empty
        // result only shows the toast and leaves the list as it was.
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
            // With a fresh entry, the first page sets first without a toast. A later short page or
            // a later empty page shows the end-of-data toast. A stale or missing entry adds
            // nothing.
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
        // Copies the current saveUrl, saveParams and cacheTime at call time, so set them before
        // calling.
        return LoadConfig.getInstance().setSaveUrl(saveUrl).setSaveParams(saveParams)
                .setCheckLogin(isCheckLogin).setShowLog(true).setCacheTime(cacheTime);
    }

    protected void loadError(String error) {
        // Stops both the refresh and load-more indicators, because the error may come from either
        // gesture.
        listView.stopLoadMore();
        listView.stopRefresh();
        dismissLoading();
        showToast(error);
    }
}
