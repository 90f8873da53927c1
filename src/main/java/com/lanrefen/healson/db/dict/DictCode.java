package com.lanrefen.healson.db.dict;

/**
 * Holds four string constants, grouped under GLUCOSE_ and SPO2_ names.
 */
public class DictCode {
	public static final String GLUCOSE_XTJCTJ = "XTJCTJ";
	public static final String GLUCOSE_XTCLTJ = "XTCLTJ";
	public static final String GLUCOSE_XTSFCY = "XTSFCY";
	public static final String SPO2_JCTJ = "SPO2JCTJ";

}
