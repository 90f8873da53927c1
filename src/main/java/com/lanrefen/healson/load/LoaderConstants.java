/*
 * Codes 0 to 8 that worker threads put in Message.what and LoaderHandler switches on to pick a
 * listener callback; each value must stay distinct, because two equal codes would be sent to the
 * same callback.
 */
package com.lanrefen.healson.load;

public class LoaderConstants {
	// 联网成功
	public static final int LOADER_SUCCESS = 0;
	// 网络问题
	public static final int LOADER_NET_ERROR = 1;
	// 服务器问题
	public static final int LOADER_SERVER_ERROR = 2;
	// 获取缓存成功
	public static final int LOADER_CACHE_SUCCESS = 3;
	// 获取缓存出错
	public static final int LOADER_CACHE_ERROR = 4;
	// 获取缓存数据返回UrlCache
	public static final int LOADER_CACHE_LOCAL = 5;
	// 请求成功后返回从LocalCache中查询后的UrlCache
	public static final int LOADER_SUCCESS_LOCAL = 6;
	// 身份验证错误
	public static final int LOGIN_CHECK_ERROR = 7;
	// 身份验证正确
	public static final int LOGIN_CHECK_SUCCESS = 8;

}
