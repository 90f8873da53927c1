/*
 * Per-request options for Loader, set through chained setters that return this, except setPageSize
 * and setPage, which return void. LoadRunnable reads them to decide whether to answer from the
 * UrlCache table, check login, log, save the reply and how to deliver it, and SimpleRequest.save
 * reads the cache key, reply text and cache time. A config is changed during a request (saveUrl,
 * saveParams and jsonResult are filled in), so one instance reused for a second request carries
 * those values over.
 */
package com.lanrefen.healson.load;

public class LoadConfig {
    /**
     * In seconds; both the freshness check and SimpleRequest.save multiply it by 1000, so the
     * default 600 gives 600000 ms.
     */
    private long cacheTime = 600L; // default 10 * 60s
    /**
     * When true, run first looks up a cached row and skips the network entirely if it is still
     * fresh.
     */
    private boolean isCache = false;
    /**
     * When true, a stale cached row is still delivered first and the network request then
     * proceeds.
     */
    private boolean isPrepared = false;
    /**
     * Local mode delivers the UrlCache row itself (LOADER_CACHE_LOCAL or LOADER_SUCCESS_LOCAL)
     * instead of the parsed entity.
     */
    private boolean isLocal = false;
    /**
     * When true, a failed request falls back to any cached row, fresh or stale.
     */
    private boolean isCacheResult = false;
    /**
     * When true, a login check runs before the request and a failed check replaces the reply with
     * LOGIN_CHECK_ERROR.
     */
    private boolean isCheckLogin = false;
    /**
     * Default true: a successful reply is saved through the entity's save or add when a context is
     * available.
     */
    private boolean isSaveCache = true;
    private boolean isShowLog = true;

    /**
     * Cache key; LoadRunnable fills saveUrl and saveParams with the request url and params when
     * they are null, so saving and lookup use the same pair.
     */
    private String saveUrl = null;
    private String saveParams = null;
    /**
     * Set by parseJson to the full reply, status and errMsg included, just before save stores it.
     */
    private String jsonResult;

    private String startTime = null;
    private String endTime = null;
    private int startId = 0;
    private int endId = 0;

    private int pageSize;
    private int page;

    /**
     * Chooses the entity's add over save when storing a successful reply.
     */
    private boolean isAdd = false;

    /**
     * Returns a new default instance on each call; nothing is shared.
     */
    public static LoadConfig getInstance() {
        return new LoadConfig();
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public LoadConfig setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    public boolean isCache() {
        return isCache;
    }

    public LoadConfig setCache(boolean isCache) {
        this.isCache = isCache;
        return this;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public LoadConfig setPrepared(boolean isPrepared) {
        this.isPrepared = isPrepared;
        return this;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public LoadConfig setLocal(boolean isLocal) {
        this.isLocal = isLocal;
        return this;
    }

    public boolean isCacheResult() {
        return isCacheResult;
    }

    public LoadConfig setCacheResult(boolean isCacheResult) {
        this.isCacheResult = isCacheResult;
        return this;
    }

    public String getSaveUrl() {
        return saveUrl;
    }

    public LoadConfig setSaveUrl(String saveUrl) {
        this.saveUrl = saveUrl;
        return this;
    }

    public String getSaveParams() {
        return saveParams;
    }

    public LoadConfig setSaveParams(String saveParams) {
        this.saveParams = saveParams;
        return this;
    }

    public String getStartTime() {
        return startTime;
    }

    public LoadConfig setStartTime(String startTime) {
        this.startTime = startTime;
        return this;
    }

    public String getEndTime() {
        return endTime;
    }

    public LoadConfig setEndTime(String endTime) {
        this.endTime = endTime;
        return this;
    }

    public int getStartId() {
        return startId;
    }

    public LoadConfig setStartId(int startId) {
        this.startId = startId;
        return this;
    }

    public int getEndId() {
        return endId;
    }

    public LoadConfig setEndId(int endId) {
        this.endId = endId;
        return this;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getJsonResult() {
        return jsonResult;
    }

    public LoadConfig setJsonResult(String jsonResult) {
        this.jsonResult = jsonResult;
        return this;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public LoadConfig setAdd(boolean isAdd) {
        this.isAdd = isAdd;
        return this;
    }

    public boolean isCheckLogin() {
        return isCheckLogin;
    }

    public LoadConfig setCheckLogin(boolean isCheckLogin) {
        this.isCheckLogin = isCheckLogin;
        return this;
    }

    public boolean isSaveCache() {
        return isSaveCache;
    }

    public LoadConfig setSaveCache(boolean isSaveCache) {
        this.isSaveCache = isSaveCache;
        return this;
    }

    public boolean isShowLog() {
        return isShowLog;
    }

    public LoadConfig setShowLog(boolean isShowLog) {
        this.isShowLog = isShowLog;
        return this;
    }

}
