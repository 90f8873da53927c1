/*
 * Holds the app's server endpoint paths and a few mutable globals as public static fields. Paths
 * are relative and not normalized: most begin with a slash, some begin with "admin/" or "org/"
 * without one, and those ending in "?" expect a query string appended directly. Grouped paths are
 * built by concatenating a base field at class initialization, so reassigning a base later does
 * not change the paths already derived from it. Every field is non-final, so any code may
 * overwrite them at run time.
 */
package com.lanrefen.healson.data;

import java.util.Map;

/**
 * 全局变量
 * 
 */
public class GloableValue {
	/**
	 * This path has a leading slash, unlike URL_UPLOAD_ATTACH below, so callers joining a path to
	 * a host must allow for both forms.
	 */
	public static String URL_CUR_SYS_TIME = "/getCurServerTime";
	public static String URL_UPLOAD_ATTACH = "admin/attachment/upload";
	/**
	 * Ends with "?", so parameters are appended directly: URL_GETALL_RECORD + "a=1" gives
	 * "/medicalrecord/medicalrecorddownload?a=1".
	 */
	public static String URL_GETALL_RECORD = "/medicalrecord/medicalrecorddownload?";
	public static String URL_GETALL_RECORD_MYSELF = "/medicalrecord/allmedicalrecorddownload?";
	/**
	 * The upload and download paths here carry the "admin/" prefix, while URL_MDC_RECD_DOWNLOAD_2
	 * reaches the same download action without it.
	 */
	public static String URL_MDC_RECD_UPLOAD = "admin/medicalrecord/medicalrecorduploadbypath";
	public static String URL_MDC_RECD_DOWNLOAD = "admin/medicalrecord/medicalrecorddownload";
	public static String URL_MDC_RECD_DOWNLOAD_2 = "/medicalrecord/medicalrecorddownload";
	/**
	 * Same path as URL_DEL_BINGLI; both names point to one delete action.
	 */
	public static String URL_DELETE_dRECORD = "/medicalrecord/delete";
	public static String URL_RECORD_PHOTO_POST = "/medicalrecord/medicalrecordupload";
	/**
	 * Upload path without a "?", unlike the query-style read paths that follow.
	 */
	public static String URL_XUEYA_DETECTION = "/healthexam/bloodpressuredataupload";
	public static String URL_XUEYA_ANALYSIS = "/healthexam/bloodpressuredatagetbydate?";
	public static String URL_PRESSURE_ARCHIVE = "/healthexam/bloodpressuredatagetallbydate?";
	public static String URL_XUEYA_ANALYSIS_All = "/healthexam/allbloodpressuredatagetbydate?";
	/**
	 * The ALL variants insert "all" after "healthexam/", and the ARCHIVE variants use
	 * "datagetallbydate"; each ends in "?".
	 */
	public static String URL_XUETANG_ANALYSIS_ALL = "/healthexam/allbloodglucosedatagetbydate?";
	public static String URL_XUETANG_ANALYSIS = "/healthexam/bloodglucosedatagetbydate?";
	public static String URL_GLUCOSE_ALL_ARCHIVE = "/healthexam/bloodglucosedatagetallbydate?";
	public static String URL_ADD_FAMAILY_USER = "/familyhealth/addMember";
	public static String URL_ADD_QINGQIN_PHONE = "/familyhealth/buildrelationrequestbymobile";
	/**
	 * The paged variants differ: URL_XINDIAN_JIANCE2 has no trailing "?", while
	 * URL_XINDIAN_JIANCE2_NOBIND has one.
	 */
	public static String URL_XINDIAN_JIANCE = "/healthexam/electrocardiogramdatagetbydate?";
	public static String URL_XINDIAN_JIANCE2 = "/healthexam/electrocardiogramdatagetbypage";
	public static String URL_XINDIAN_JIANCE_NOBIND = "/healthexam/electrocardiogramnobinddatagetbydate?";
	/**
	 * Equals URL_UNBIND_ECG_BY_PAGE apart from the trailing "?".
	 */
	public static String URL_XINDIAN_JIANCE2_NOBIND = "/healthexam/electrocardiogramnobinddatagetbypage?";

	/**
	 * Same path as URL_DEL_UNBIND_ECG.
	 */
	public static String URL_DELXINDIAN_SHUJU = "/healthexam/deleteelectrocardiogramdata";
	/**
	 * These two paths are query-style and end in "?"; the setting paths after them take no query
	 * suffix.
	 */
	public static String URL_GET_ALL_USER = "/familyhealth/buildrelationstatus?";
	public static String URL_BUILERE_RELATION_REPONSE = "/familyhealth/buildrelationreponse?";
	public static String URL_CHANGE_PHONE = "/user/setting/modifyMobilePhoneNum";
	public static String URL_UPDATE_PWD = "/user/setting/modifypassword";
	public static String URL_GET_MYSELF_DATA = "/user/setting/getuserinfo";
	public static String ADD_USER_INFO = "/user/setting/modifyuserbaseinfo";
	public static String URL_DATA_BAND = "/healthexam/binduserforelectrocardiogramdata";
	public static String URL_DEL_BINGLI = "/medicalrecord/delete";
	public static String URL_RETRIEVE_PWD = "/user/setting/retrievepassword";
	public static String URL_CODEDIC_LIST = "/codedic/list";
	public static String URL_CODEDIC_LIST_ALL = "/codedic/listall";
	// 用户所在医院信息
	public static String URL_USER_ORG_INFO = "/user/getOrganizationUser";
	public static String URL_UPDATE_USER_ORG_INFO = "/user/updateuserorg";
	/**
	 * Starts with "org/" and no slash, like the "admin/" paths.
	 */
	public static String URL_LIST_ORG_INFO = "org/listorganizationbylevel";
	public static String URL_BODY_INFO_UPLOAD = "admin/healthexam/bodyconstitutiondataupload";
	public static String URL_BODY_ALL_ARCHIVE = "/healthexam/bodyconstitutiondatagetallbydate?";
	/**
	 * The only int among these fields; its value is not combined with any path here.
	 */
	public static int URL_ARCHIVE_TIMES_VERSION = 6;
	/**
	 * Another "admin/" path with no leading slash.
	 */
	public static String URL_ARCHIVE_TIMES = "admin/healthexam/listEaxmTimesByDate";// 体检档案

	/** 消息中心 */
	public static String URL_MESSAGE_CENTER = "admin/messagecenter";
	/**
	 * Built once from URL_MESSAGE_CENTER, giving "admin/messagecenter/listmessage".
	 */
	public static String URL_MSG_GET = URL_MESSAGE_CENTER + "/listmessage";
	public static String URL_MSG_GET_BY_PAGE = URL_MESSAGE_CENTER + "/listmessagebypage";
	public static String URL_MSG_SEND = URL_MESSAGE_CENTER + "/sendmessage";
	public static String URL_MSG_STATUS = URL_MESSAGE_CENTER + "/setmessagestatus";

	/** 医生查询 */
	public static String URL_DOC_SETTING = "admin/doctorsetting";
	/**
	 * URL_DOC_SETTING + "/finddoctorv3" gives "admin/doctorsetting/finddoctorv3"; the base has no
	 * trailing slash, so each suffix supplies its own.
	 */
	public static String URL_DOC_FIND = URL_DOC_SETTING + "/finddoctorv3";
	public static String URL_DOC_RECOMMEND = URL_DOC_SETTING + "/findrecommenddoctor";
	/**
	 * URL_DOC_RECOMMEND and URL_DOC_RECOMMEND_2 share the base and differ only in the "v3" suffix.
	 */
	public static String URL_DOC_RECOMMEND_2 = URL_DOC_SETTING + "/findrecommenddoctorv3";

	/** 医患交流 */
	public static String URL_DOC_PAT = "admin/doctorpatient";
	/**
	 * Each path in this group is URL_DOC_PAT plus a suffix that starts with a slash.
	 */
	public static String URL_DOC_PAT_LIST = URL_DOC_PAT + "/listdoctorpatientservice";
	public static String URL_DOC_COMMENT = URL_DOC_PAT + "/commentservice";
	public static String URL_DOC_SERVICE = URL_DOC_PAT + "/listhealthservice";
	public static String URL_DOC_BUY = URL_DOC_PAT + "/buyhealthservice";
	public static String URL_DOC_REPORT = URL_DOC_PAT + "/listhealthexamreport";

	/** 积分管理 */
	public static String URL_SCORE = "admin/scoremanager";
	/**
	 * Resolves to "admin/scoremanager/listscoredetail".
	 */
	public static String URL_SCORE_GET = URL_SCORE + "/listscoredetail";
	public static String URL_SCORE_RULE = URL_SCORE + "/listscorerule";

	/** 设备列表，用户设备列表，设备绑定 */
	public static String URL_DEVICES_LIST = "/devicemanager/listdetectdevice";
	/**
	 * Starts with a slash and uses no shared base, unlike the grouped paths above.
	 */
	public static String URL_USER_DEVICE = "/devicemanager/listuserdevice";
	public static String URL_BIND_DEVICE = "/user/setting/binddevice";

	/**
	 * 获取未绑定的心电测量数据列表分页
	 */
	public static String URL_UNBIND_ECG_BY_PAGE =
			"/healthexam/electrocardiogramnobinddatagetbypage";

	/**
	 * 删除心电测量数据
	 */
	public static String URL_DEL_UNBIND_ECG =
			"/healthexam/deleteelectrocardiogramdata";

	/**
	 * 血氧数据上传
	 */
	public static String URL_OXYGEN_UPLOAD =
			"/healthexam/bloodoxygendataupload";

	/**
	 * 根据日期范围获取血氧数据
	 */
	public static String URL_SPO2_DOWNLOAD_ALL_BY_DATE =
			"/healthexam/bloodoxygendatagetallbydate";

	/**
	 * 血脂数据上传
	 */
	public static String URL_BLOOD_FAT_UPLOAD =
			"/healthexam/bloodfatdataupload";

	/**
	 * 根据日期获取血脂数据
	 */
	public static String URL_BLOOD_FAT_DOWNLOAD_ALL_BY_DATE =
			"/healthexam/bloodfatdatagetallbydate";

	/**
	 * 尿酸数据上传
	 */
	public static String URL_URINE_UPLOAD =
			"/healthexam/blooduricaciddataupload";

	/**
	 * 根据日期下载尿酸数据
	 */
	public static String URL_URINE_DOWNLOAD_ALL_BY_DATE =
			"/healthexam/blooduricaciddatagetallbydate";

	/**
	 * URL_TOPIC_BASE already ends with a slash, so the suffix has none, and the result is
	 * "/topic/listByChannelIDV2".
	 */
	public static String URL_TOPIC_BASE = "/topic/";
	public static String URL_TOPIC_LIST_BY_CHANNEL =
			URL_TOPIC_BASE + "listByChannelIDV2";

	/**
	 * 健康评估
	 */
	public static String URL_LIST_ASSESSMENT_REPORT = "/healthassessreportmgr/gethealthassessreportbyuid";
	/**
	 * Shares no base with URL_LIST_ASSESSMENT_REPORT; the two paths sit under different roots.
	 */
	public static String URL_ASSESSMENT_REPORT_DETAIL = "/healthreportmobile/tohealthreport";

	/*******************个人健康档案-start*******************/
	/**
	 * 用户基本信息查询
	 */
	public static String URL_MEMBER_INFO = "/memberinfomgr/getmemberinfobyid";
	/**
	 * 用户基本信息修改
	 */
	public static String URL_MEMBER_INFO_UPDATE = "/memberinfomgr/addmemberinfo";

	/**
	 * 用户健康档案既往病史查询
	 */
	public static String URL_MEMBER_INFO_MEDICAL_HISTORY = "/memberinfomgr/getmedicalhistorybymid";
	/**
	 * 既往病史保存
	 */
	public static String URL_MEMBER_INFO_MEDICAL_HISTORY_UPLOAD = "/memberinfomgr/addmemberhistory";

	/**
	 * 现病史查询
	 */
	public static String URL_MEMBER_INFO_MEDICAL_NOW = "/memberinfomgr/getmedicalpresentbymid";
	/**
	 * 现病史保存
	 */
	public static String URL_MEMBER_INFO_MEDICAL_NOW_UPLOAD = "/memberinfomgr/addmedicalpresent";

	/**
	 * 保健食品和药品记录查询
	 */
	public static String URL_MEMBER_INFO_USEDRUG_HISTORY = "/memberinfomgr/getusedrughistorybymmhid";
	/**
	 * 最近病史和用药记录查询
	 */
	public static String URL_MEMBER_INFO_MEDICAL_AND_USEDRUG_HISTORY = "/memberinfomgr/listrecentlymedicalandusedrughistory";
	/**
	 * 保健食品和药品记录修改（含新增）
	 */
	public static String URL_MEMBER_INFO_USEDRUG_HISTORY_UPLOAD = "/memberinfomgr/addusedrug";
	/**
	 * 保健食品和药品记录保存并返回结果
	 */
	public static String URL_MEMBER_INFO_USEDRUG_HISTORY_UPLOAD_WITH_RESULT = "/memberinfomgr/addusedrugwithresult";
	/**
	 * 保健食品和药品记录,单条删除
	 */
	public static String URL_MEMBER_INFO_USEDRUG_HISTORY_DEL = "/memberinfomgr/deleteusedrug";

	/**
	 * 家族病史查询
	 */
	public static String URL_MEMBER_INFO_FAMILY_MEDICAL_HISTORY = "/memberinfomgr/getmemberfamilybymid";
	/**
	 * 家族病史保存
	 */
	public static String URL_MEMBER_INFO_FAMILY_MEDICAL_HISTORY_UPLOAD = "/memberinfomgr/addmemberfamily";

	/**
	 * 用户生活习惯结论查询
	 */
	public static String URL_MEMBER_INFO_LIVING_HABIT = "/memberinfomgr/getlivinghabitconclusion";
	/**
	 * 用户生活习惯和饮食习惯最近更新
	 */
	public static String URL_MEMBER_INFO_LIVING_HABIT_RECENTLY = "/memberinfomgr/getrecentlylivinghabitconclusion";
	/*******************个人健康档案-end*******************/

	/**
	 * 安全管理
	 */

	public static String URL_AQG_BASE = "/aqg/app/";
	/**
	 * URL_AQG_BASE ends with a slash and the suffixes start without one, so this path is
	 * "/aqg/app/location/latest".
	 */
	public static String URL_LOCATION_LATEST = URL_AQG_BASE + "location/latest";
	public static String URL_AQG_DEVICE_OPERATION = URL_AQG_BASE + "device/online/operation";
	public static String URL_AQG_LOCATIONWIFI_ISINSIDE = URL_AQG_BASE + "locationwifi/isinside";
	public static String URL_AQG_BARRIER_SUBMIT = URL_AQG_BASE + "barrier/submit";
	public static String URL_AQG_BARRIER_LIST = URL_AQG_BASE + "barrier/list";
	public static String URL_AQG_BARRIER_ID = URL_AQG_BASE + "barrier/getbyid";
	/**
	 * Record lists are fetched by date under the record/ subpath, for example
	 * "/aqg/app/record/sos/listbydate".
	 */
	public static String URL_AQG_RECORD_SOS_LIST = URL_AQG_BASE + "record/sos/listbydate";
	public static String URL_AQG_RECORD_BARRIER_LIST = URL_AQG_BASE + "record/barrier/listbydate";
	public static String URL_AQG_DEVICE_LIST = URL_AQG_BASE + "device/list";
	public static String URL_AQG_DEVICE_INFO = URL_AQG_BASE + "device/info";
	public static String URL_AQG_UPDATE_DEVICE_INFO = URL_AQG_BASE + "device/setting";
	/**
	 * The SOS number paths share "device/sosnumber/" and split list, set and clear into separate
	 * calls.
	 */
	public static String URL_AQG_SOS_NUMBER_LIST = URL_AQG_BASE + "device/sosnumber/list";
	public static String URL_AQG_SOS_NUMBER_UPDATE = URL_AQG_BASE + "device/sosnumber/set";
	public static String URL_AQG_SOS_NUMBER_CLEAR = URL_AQG_BASE + "device/sosnumber/clear";
	/**
	 * The location WiFi paths cover list by device, add, del and update under one subpath.
	 */
	public static String URL_AQG_LOCATION_WIFI_LIST = URL_AQG_BASE + "locationwifi/listbydeviceid";
	public static String URL_AQG_LOCATION_WIFI_ADD = URL_AQG_BASE + "locationwifi/add";
	public static String URL_AQG_LOCATION_WIFI_DEL = URL_AQG_BASE + "locationwifi/del";
	public static String URL_AQG_LOCATION_WIFI_UPDATE = URL_AQG_BASE + "locationwifi/update";
	/**
	 * Bind and unbind appear here and again under URL_SMWS_BASE; the two bases keep them distinct.
	 */
	public static String URL_AQG_DEVICE_BIND = URL_AQG_BASE + "device/bind";
	public static String URL_AQG_DEVICE_UNBIND = URL_AQG_BASE + "device/unbind";
	/**
	 * Pedometer and heart-rate data each have a current or latest path and a per-month path.
	 */
	public static String URL_AQG_PEDOMETER_BY_NOW = URL_AQG_BASE + "pedometer/now";
	public static String URL_AQG_PEDOMETER_BY_MONTH = URL_AQG_BASE + "pedometer/databymonth";
	public static String URL_AQG_HEARTRATE_BY_LATEST = URL_AQG_BASE + "heartrate/latest";
	public static String URL_AQG_HEARTRATE_BY_MONTH = URL_AQG_BASE + "heartrate/databymonth";

	/**
	 * 睡眠管家
	 */

	public static String URL_SMWS_BASE = "/sleepguardian/app/";
	/**
	 * Derived the same way as the URL_AQG paths, giving "/sleepguardian/app/info/all".
	 */
	public static String URL_SMWS_INFO_ALL = URL_SMWS_BASE + "info/all";
	public static String URL_SMWS_HISTORY_BODY_STATUS = URL_SMWS_BASE + "history/bodystatus";
	public static String URL_SMWS_HISTORY_SLEEP_QUALITY = URL_SMWS_BASE + "history/sleepquality";
	public static String URL_SMWS_DEVICE_NOW = URL_SMWS_BASE + "device/now";
	public static String URL_SMWS_DEVICE_UNBIND = URL_SMWS_BASE + "device/unbind";
	public static String URL_SMWS_DEVICE_BIND = URL_SMWS_BASE + "device/bind";


	/**
	 * Mutable globals with no initializer: each is null until some caller assigns it, and each is
	 * shared by every reader in the process.
	 */
	public static Map<String, String> mMap;
	public static String starttime;
	public static String stoptime;
	/**
	 * These pairs mirror starttime and stoptime with the xueya and anlysis suffixes; each is null
	 * until assigned.
	 */
	public static String starttimexueya;
	public static String stoptimexueya;
	public static String starttimeanlysis;
	public static String stoptimeanlysis;
}
