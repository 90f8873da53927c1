/*
 * Holds fixed cache lifetimes in seconds, as the inline notes show: 600 is ten minutes and 3600 is
 * one hour.
 */
package com.lanrefen.healson.data;

public class CacheTime {

	public static final long CACHE_DEFAULT = 600;//默认十分钟

	/**
	 * 3600 * 3 = 10800 seconds.
	 */
	public static final long CACHE_DICT = 3600 * 3;//字典三小时
	public static final long CACHE_AD_BANNER = 3600;//首页广告一小时
	public static final long CACHE_ARCHIVE_TIMES = 600;//各项体检次数十分钟
	public static final long CACHE_ARCHIVE_REPORT = 600;//体检报告十分钟
	public static final long CACHE_ARCHIVE_ECG = 7200;//心电档案两小时
	public static final long CACHE_ARCHIVE_RECORD = 14400;//电子病例四小时
	/**
	 * 10 * 60 = 600, the same value as CACHE_DEFAULT and CACHE_ARCHIVE_REPORT.
	 */
	public static final long CACHE_BODY = 10 * 60;//体型体检信息10分钟
	public static final long CACHE_RELATION = 30 * 60; //亲情关联30分钟
	public static final long CACHE_DEVICE = 30 * 60;//设备列表30分钟
	/**
	 * 5 * 60 = 300 seconds, shared by several short-lived entries below.
	 */
	public static final long CACHE_MY_DOC = 5 * 60;//我的医生5分钟
	public static final long CACHE_RECOMD_DOC = 5 * 60;//推荐医生5分钟
	public static final long CACHE_SCORE_RULE = 7200;//积分规则2小时
	public static final long CACHE_SYS_TIME = 5 * 60;//系统时间5分钟
	public static final long CACHE_OLDIE_RELATIONS = 5 * 60;//老年人亲情关联5分钟
}
