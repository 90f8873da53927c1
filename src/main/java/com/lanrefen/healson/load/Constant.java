/*
 * Process-wide static fields holding session and login values, readable and writable from any
 * thread, plus three fixed result codes 0, 1 and 2.
 */
package com.lanrefen.healson.load;

public class Constant {
    public static String  SESSION_ID = null;
    public static String  USERNAME = null;
    public static String  PASSWORD = null;
    public static String  SESSION_CODE = null;
    public static String VERIDICATIO_GET = null;

    public static final int CODE_LOAD_OK = 0;
    public static  final int CODE_LOAD_ERROR = 1;
    public static  final int CODE_ERROR = 2;
}
