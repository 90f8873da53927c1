/*
 * Lets a parsed response store itself; Loader calls save or add after a successful reply.
 */
package com.lanrefen.healson.load;

import android.content.Context;

public interface Requestable{

    void save(Context ctx, LoadConfig config);
    void check(Context ctx, LoadConfig config);
    void add(Context ctx, LoadConfig config);
}
