/*
 * Runs network requests on new threads and delivers their outcome to a LoadListener through a
 * Handler. A LoadRunnable may answer from a UrlCache row found by BaseDBServer; otherwise it calls
 * HttpOperation, strips the status and errMsg keys from the JSON reply and maps the rest with Gson
 * onto the entity class, which getEntityClass reads from the type argument a subclass gives
 * Loader. On success the entity may save itself through Requestable before a LoaderConstants code
 * is posted. LoaderHandler is created in each constructor, so it binds to the constructing
 * thread's Looper and every callback runs on that thread, which therefore needs a Looper.
 */
package com.lanrefen.healson.load;

import static com.lanrefen.healson.load.LoaderConstants.*;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.db.base.BaseDBServer;
import com.lanrefen.healson.db.cache.UrlCache;
import com.elverix.htoh.nurse.utils.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Loader<T extends Requestable> implements LoadListener<T> {

    private LoaderHandler<T> handler;
    /**
     * Held weakly and read only by onLoginCheckError, which needs an activity to show the toast
     * and hand over the failure.
     */
    private WeakReference<BaseActivity> actRef;

    /**
     * The handler keeps only a weak reference to this listener, so the caller must hold it for as
     * long as results are wanted; once it is collected, messages are dropped.
     */
    public Loader(LoadListener<T> loadListener) {
        handler = new LoaderHandler<T>(loadListener);
        actRef = new WeakReference<BaseActivity>(null);
    }

    public Loader(LoadListener<T> loadListener, BaseActivity activity) {
        handler = new LoaderHandler<T>(loadListener);
        actRef = new WeakReference<BaseActivity>(activity);
    }

    /**
     * Without an external listener, the loader reports to its own no-op methods, which a subclass
     * can override. The handler then holds the loader strongly, so a pending reply keeps a loader
     * that nobody else references.
     */
    public Loader() {
        handler = new LoaderHandler<T>(this);
        handler.mSelf = this;
        actRef = new WeakReference<BaseActivity>(null);

    }

    public Loader(BaseActivity baseActivity) {
        handler = new LoaderHandler<T>(this);
        handler.mSelf = this;
        actRef = new WeakReference<BaseActivity>(baseActivity);
    }

    /**
     * Without a context or config, no cache is read and no reply is saved.
     */
    public void loadAssessByAsync(String url) {
        Thread t = new Thread(new LoadRunnable("GET", getEntityClass(), url, ""));
        t.start();
    }

    /**
     * The context enables cache lookup and saving; a null config is replaced by defaults inside
     * LoadRunnable.
     */
    public void loadAssessByAsync(String url, Context ctx, LoadConfig config) {
        Thread t = new Thread(new LoadRunnable("GET", getEntityClass(), url, "", ctx, config));
        t.start();
    }

    public void loadAssessByPostAsync(String url, String params) {
        Thread t = new Thread(new LoadRunnable("POST", getEntityClass(), url, params));
        t.start();
    }

    public void loadAssessByPostAsync(String url, String params, Context ctx, LoadConfig config) {
        Thread t = new Thread(new LoadRunnable("POST", getEntityClass(), url, params, ctx, config));
        t.start();
    }

    /**
     * @param url
     * @param paramsMap 使用字符串类型传参
     * @param files     使用文件方式传参
     */
    public void loadAssessByPostAsyncForFiles(String url, Map<String, String> paramsMap, Map<String, File> files) {
        // Uses the POST_FILES path with a fresh default config and no context, so the reply is
        // never cached.
        Thread t = new Thread(new LoadRunnable(getEntityClass(), url, paramsMap, files));
        t.start();
    }

    /**
     * 验证session是否过期
     */
    public void loginCheck() {
        // Runs only the login check and posts LOGIN_CHECK_ERROR or LOGIN_CHECK_SUCCESS with a
        // fixed message; no data request is made.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                HttpOperation httpOper = new HttpOperation();
                boolean isCheckSuccess = httpOper.loginCheck();

                Message msg = handler.obtainMessage();
                if (!isCheckSuccess) {
                    msg.what = LOGIN_CHECK_ERROR;
                    msg.obj = "身份验证失败，请重新登录！";
                } else {
                    msg.what = LOGIN_CHECK_SUCCESS;
                    msg.obj = "验证成功";
                }
                handler.sendMessage(msg);

            }
        });
        t.start();
    }

    /**
     * Reads the first type argument of the runtime class's direct superclass. The precondition is
     * a subclass that names a concrete type, such as new Loader<Foo>() {} giving Foo.class; if the
     * superclass is not parameterized, the cast throws on the calling thread before any thread
     * starts.
     */
    private Class<T> getEntityClass() {
        return (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * Inner class, so each request posts to the enclosing loader's handler; one instance is built
     * per request and run on its own thread.
     */
    private class LoadRunnable implements Runnable {
        private String method;
        private Class<T> entityClass;
        private String url;
        private String params;
        private Map<String, String> map;
        private Map<String, File> files;
        private LoadConfig config;
        private WeakReference<Context> ctxRef;

        /**
         * @param method
         * @param entityClass
         * @param url
         * @param params
         * @param ctx         保存数据时需要的
         * @param config      配置信息
         */
        public LoadRunnable(String method, Class<T> entityClass, String url, String params, Context ctx, LoadConfig config) {
            this.method = method;
            this.entityClass = entityClass;
            this.url = url;
            this.params = params;
            // Held weakly so a pending request does not keep the context; if it is collected,
            // cache lookup and saving are skipped.
            this.ctxRef = new WeakReference<Context>(ctx);

            if (config != null) {
                this.config = config;
            } else {
                this.config = LoadConfig.getInstance();
            }
            // Example: url "X" with params "" and an empty config gives the cache key ("X", ""),
            // the same pair save will later store under.
            if (this.config.getSaveUrl() == null) {
                this.config.setSaveUrl(url);
            }
            if (this.config.getSaveParams() == null) {
                this.config.setSaveParams(params);
            }
        }

        public LoadRunnable(String method, Class<T> entityClass, String url, String params) {
            this.method = method;
            this.entityClass = entityClass;
            this.url = url;
            this.params = params;

            // No context here, so parseCacheData returns false and parseJson skips saving.
            this.config = LoadConfig.getInstance();
            this.ctxRef = new WeakReference<Context>(null);
        }


        public LoadRunnable(Class<T> entityClass, String url, Map<String, String> map, Map<String, File> files) {
            this.method = "POST_FILES";
            this.entityClass = entityClass;
            this.url = url;
            this.map = map;
            this.files = files;

            config = new LoadConfig();
            this.ctxRef = new WeakReference<Context>(null);
        }

        @Override
        public void run() {
            // A fresh row ends the request here. With isPrepared, a stale row is delivered first
            // and the method carries on to the network, so the listener can receive a cache
            // callback followed by a network one.
            if (config.isCache()) {//如果有缓存，首先加载缓存数据
                if (parseCacheData(config.isPrepared())) { // config.isPrepared() 是否需要预加载
                    return;
                }
            }

            HttpOperation httpOper = new HttpOperation();

            boolean isCheckSuccess = false;
            // The check runs before the request, but its result is acted on only after a non-empty
            // reply.
            if (config.isCheckLogin()) {
                isCheckSuccess = httpOper.loginCheck();
            }

            String jsonResults;
            if ("POST_FILES".equals(method)) {
                jsonResults = httpOper.connectPostbyFile(url, map, files);
            } else {
                jsonResults = httpOper.getDatabyNetAfterCheck(method, url, params);
            }

            // 'socket failed: EACCES (Permission denied)' 无网络环境下返回的结果
            if (jsonResults != null && !"".equals(jsonResults)) {
                if (config.isShowLog()) {
                    LogUtils.e("Url::" + url);
                    LogUtils.e("Params::" + params);
                    LogUtils.e("Results::" + jsonResults);
                }
                // The reply is compared as a whole string, so only this exact text is treated as
                // having no network.
                if ("socket failed: EACCES (Permission denied)".equals(jsonResults)) {
                    Message msg = handler.obtainMessage();
                    msg.what = LOADER_NET_ERROR;
                    msg.obj = "联网失败，请检查网络设置！";
                    handler.sendMessage(msg);
                    return;
                }
                // A failed login check discards the reply even though the request itself returned
                // data.
                if (config.isCheckLogin() && !isCheckSuccess) {
                    Message msg = handler.obtainMessage();
                    msg.what = LOGIN_CHECK_ERROR;
                    msg.obj = "身份验证失败，请重新登录！";
                    handler.sendMessage(msg);
                    return;
                }

            }

            parseJson(jsonResults);
        }

        /**
         * 解析缓存的数据，并向handler发送通知
         *
         * @param isFillCache 是否使用缓存数据填充视图
         * @return 是否缓存数据已经过期（没用过期：true 过期：false）
         */
        private boolean parseCacheData(boolean isFillCache) {
            // Without a context there is no database to ask, so the method reports nothing and
            // returns false.
            Context ctx = ctxRef.get();
            if (ctx != null) {
                BaseDBServer baseDBServer = BaseDBServer.getInstance(ctx);
                UrlCache cache = baseDBServer.queryUrl(config.getSaveUrl(), config.getSaveParams());
                if (cache != null) {
                    // Overdue is the save time plus cacheTime in ms, and the window reaches
                    // cacheTime ms either side of it: with cacheTime 600, a row saved at s has
                    // overdue s + 600000 and counts as fresh while now is between s and s +
                    // 1200000.
                    if (Math.abs(cache.getOverdue() - System.currentTimeMillis()) <= config.getCacheTime() * 1000L) {//缓存数据未过期
                        // A fresh row ends the request even when parseCacheJson posts nothing
                        // because the stored status is not success.
                        parseCacheJson(cache.getJson(), cache);
                        return true;
                    } else if (isFillCache) {
                        parseCacheJson(cache.getJson(), cache);
                    }
                }
            }
            return false;
        }

        /**
         * 解析缓存的数据的Json，并向handler发送通知
         *
         * @param json
         * @param cache 当直接交给使用者处理时，传参使用
         */
        private void parseCacheJson(String json, UrlCache cache) {
            Message msg = handler.obtainMessage();
            // Local mode hands over the stored row without parsing it, so a malformed JSON still
            // reaches the listener.
            if (config.isLocal()) {
                msg.what = LOADER_CACHE_LOCAL;
                msg.obj = cache;
                handler.sendMessage(msg);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // getString throws if a key is missing; errMsg is read only to require that
                    // key to be present.
                    String status = jsonObject.getString("status");
                    jsonObject.getString("errMsg");
                    // Removing the envelope keys leaves only the fields Gson maps onto the entity.
                    jsonObject.remove("status");
                    jsonObject.remove("errMsg");
                    String tempResults = jsonObject.toString();

                    // A cached non-success reply posts nothing; the obtained message is never
                    // sent.
                    if ("success".equals(status)) {
                        msg.what = LOADER_CACHE_SUCCESS;
                        parseJsonData(msg, tempResults);
                        handler.sendMessage(msg);
                    }

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @SuppressWarnings("unchecked")
        private void parseJson(String jsonResults) {
            Message msg = handler.obtainMessage();
            boolean isSuccess = false;
            if (jsonResults != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonResults);

                    // A reply missing either key throws JSONException and is reported as a network
                    // error, not a server error.
                    String status = jsonObject.getString("status");
                    String errMsg = jsonObject.getString("errMsg");
                    jsonObject.remove("status");
                    jsonObject.remove("errMsg");
                    String tempResults = jsonObject.toString();

                    if ("success".equals(status)) {
                        msg.what = LOADER_SUCCESS;
                        // The full reply, envelope included, is what save stores, which is why
                        // parseCacheJson can check status on cached rows.
                        config.setJsonResult(jsonResults);

                        T t = parseJsonData(msg, tempResults);

                        // 保存数据到缓存区
                        Context ctx = ctxRef.get();
                        // Saving needs both a live context and a parsed entity; otherwise the data
                        // is delivered but not cached.
                        if (ctx != null && t != null) {
                            if (config.isSaveCache()) {
                                // SimpleRequest.add is empty, so with isAdd and no subclass
                                // override nothing is written.
                                if (config.isAdd()) {
                                    t.add(ctx, config);
                                } else {
                                    t.save(ctx, config);
                                }
                                // Local mode replaces the parsed results with the just-saved row;
                                // without a context or with saving off, LOADER_SUCCESS is sent
                                // even when isLocal is set.
                                if (config.isLocal()) {
                                    BaseDBServer baseDBServer = BaseDBServer.getInstance(ctx);
                                    UrlCache urlCache = baseDBServer.queryUrl(config.getSaveUrl(), config.getSaveParams());

                                    msg.what = LOADER_SUCCESS_LOCAL;
                                    msg.obj = urlCache;
                                }
                            }
                        }
                        isSuccess = true;
                    } else {
                        // The server's own errMsg text is passed to onError unchanged.
                        msg.what = LOADER_SERVER_ERROR;
                        msg.obj = errMsg;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.what = LOADER_NET_ERROR;
                    msg.obj = "获取数据失败，请检查网络连接";
                }
            } else {
                msg.what = LOADER_NET_ERROR;
                msg.obj = "获取数据失败，请检查网络连接";
            }
            // Sent before the cache fallback, so the listener gets onError first and then possibly
            // onCacheSuccess or onCacheLocal.
            handler.sendMessage(msg);

            // 请求失败时，尝试回调缓存数据
            if (!isSuccess) {
                // Passing true means a stale row is delivered too, not only a fresh one.
                if (config.isCacheResult()) {
                    parseCacheData(config.isCacheResult());
                }
            }

        }

        /**
         * Maps the body onto the entity class and places its payload in msg.obj: getResults for
         * ArrayRequest and ObjectRequest, the entity itself otherwise. The handler then picks the
         * list or single-object callback by checking whether msg.obj is a List.
         */
        private T parseJsonData(Message msg, String tempResults) {
            Gson gson = new Gson();
            T t = gson.fromJson(tempResults, entityClass);
            if (t instanceof ArrayRequest) {
                msg.obj = ((ArrayRequest) t).getResults();
            } else if (t instanceof ObjectRequest) {
                msg.obj = ((ObjectRequest) t).getResults();
            } else {
                msg.obj = t;
            }
            return t;
        }

    }// inner class

    /**
     * This is a static class with a weak listener reference, so a pending message does not keep
     * an external listener alive; a loader that is its own listener is also held in mSelf.
     */
    private static class LoaderHandler<T> extends Handler {
        /**
         * Weak so a pending message does not keep an external listener alive.
         */
        private WeakReference<LoadListener<T>> mLoadPrefer;
        /**
         * Strong reference set only when the loader is its own listener, so the weak reference
         * above cannot be cleared before the reply arrives.
         */
        private LoadListener<T> mSelf;

        public LoaderHandler(LoadListener<T> loadListener) {
            mLoadPrefer = new WeakReference<LoadListener<T>>(loadListener);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // A collected listener means the message is dropped with no callback.
            LoadListener<T> lis = mLoadPrefer.get();
            if (lis != null) {
                switch (msg.what) {
                    case LOADER_SUCCESS:
                        if (msg.obj instanceof List<?>) {
                            lis.onSuccess((List<T>) msg.obj);
                        } else {
                            lis.onSuccess((T) msg.obj);
                        }
                        break;
                    // Network and server failures both arrive in onError, so the listener can tell
                    // them apart only by the message text.
                    case LOADER_NET_ERROR:
                        lis.onError((String) msg.obj);
                        break;
                    case LOADER_SERVER_ERROR:
                        lis.onError((String) msg.obj);
                        break;
                    case LOADER_CACHE_SUCCESS:
                        if (msg.obj instanceof List<?>) {
                            lis.onCacheSuccess((List<T>) msg.obj);
                        } else {
                            lis.onCacheSuccess((T) msg.obj);
                        }
                        break;
                    case LOADER_CACHE_ERROR:
                        lis.onCacheError((String) msg.obj);
                        break;
                    case LOADER_CACHE_LOCAL:
                        lis.onCacheLocal((UrlCache) msg.obj);
                        break;
                    case LOADER_SUCCESS_LOCAL:
                        lis.onSuccessLocal((UrlCache) msg.obj);
                        break;
                    case LOGIN_CHECK_ERROR:
                        lis.onLoginCheckError((String) msg.obj);
                        break;
                    case LOGIN_CHECK_SUCCESS:
                        lis.onLoginCheckSuccess(msg.obj);
                        break;
                }
            }

        }

    }

    // =========================================LoadListener=========================================
    @Override
    public void onSuccess(List<T> beans) {
    }

    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onCacheSuccess(List<T> beans) {
    }

    @Override
    public void onCacheSuccess(T t) {
    }

    @Override
    public void onCacheError(String error) {
    }

    @Override
    public void onCacheLocal(UrlCache urlCache) {
    }

    @Override
    public void onSuccessLocal(UrlCache urlCache) {
    }

    /**
     * Runs only when the loader is its own listener. It shows the message, hides the loading view
     * and lets the activity handle the expired session; a subclass that overrides this method
     * loses these steps unless it calls super.
     */
    @Override
    public void onLoginCheckError(String error) {
        BaseActivity activity = actRef.get();
        if (activity != null) {
            activity.showToast(error);
            activity.dismissLoading();

            activity.loginCheckError();
        }
    }

    @Override
    public void onLoginCheckSuccess(Object object) {
    }

    // ========================================LoadListener==========================================

}
