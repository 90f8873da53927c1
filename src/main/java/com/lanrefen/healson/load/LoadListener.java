/*
 * Callbacks Loader uses to report results: network or cached data as a single object or list, raw
 * UrlCache rows in local mode, errors, and login-check outcomes.
 */
package com.lanrefen.healson.load;

import com.lanrefen.healson.db.cache.UrlCache;

import java.util.List;

public interface LoadListener<T> {

    void onSuccess(List<T> beans);

    void onSuccess(T t);

    void onError(String error);

    void onCacheSuccess(List<T> beans);

    void onCacheSuccess(T t);

    void onCacheError(String error);

    void onCacheLocal(UrlCache urlCache);

    void onSuccessLocal(UrlCache urlCache);

    void onLoginCheckError(String error);

    void onLoginCheckSuccess(Object object);

}
