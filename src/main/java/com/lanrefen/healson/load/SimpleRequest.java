/*
 * Base for response entities that stores the raw reply in the UrlCache table under the config's
 * saveUrl and saveParams. check and add do nothing here, so only save has an effect unless a
 * subclass overrides them.
 */
package com.lanrefen.healson.load;

import android.content.Context;

import com.lanrefen.healson.db.base.BaseDBServer;
import com.lanrefen.healson.db.cache.UrlCache;

public class SimpleRequest implements Requestable {

    @Override
    public void save(Context ctx, LoadConfig config) {
        BaseDBServer baseDBServer = BaseDBServer.getInstance(ctx);
        UrlCache cache = baseDBServer.queryUrl(config.getSaveUrl(), config.getSaveParams());

        // No row is inserted, the found one is updated, so a repeated request refreshes its row
        // rather than adding a new one.
        if (cache == null) {
            cache = new UrlCache();
            cache.setUrl(config.getSaveUrl());
            cache.setParams(config.getSaveParams());

            cache.setJson(config.getJsonResult());
            // Overdue is now plus cacheTime seconds in ms: with cacheTime 600 and a save at time
            // s, overdue is s + 600000, the value parseCacheData later compares against the clock.
            cache.setOverdue(System.currentTimeMillis() + config.getCacheTime() * 1000);
            cache.setCacheTime(config.getCacheTime() * 1000);

            baseDBServer.insert(cache);

        } else {
            cache.setJson(config.getJsonResult());
            cache.setOverdue(System.currentTimeMillis() + config.getCacheTime() * 1000);
            cache.setCacheTime(config.getCacheTime() * 1000);

            baseDBServer.updatNew(cache);
        }
    }

    @Override
    public void check(Context ctx, LoadConfig config) {
    }

    @Override
    public void add(Context ctx, LoadConfig config) {
    }
}
