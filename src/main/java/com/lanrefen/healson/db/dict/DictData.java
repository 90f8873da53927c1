/*
 * Table name, column names and CREATE TABLE statement for the dictionary table, which
 * DBHelper.onCreate creates and DictServer reads and writes. Rows are grouped by codeTitle, pair a
 * codeNo with a codeName, and record the urlId they came from so a whole batch can be deleted
 * together.
 */
package com.lanrefen.healson.db.dict;

public class DictData {

	/** 表名 */
	public static final String TABLE_NAME = "T_dictionary";
	/** 字段 */
	public static final String ID = "id";
	public static final String URL_ID = "urlId";
	public static final String CODE_TITLE = "codeTitle";
	public static final String CODE_TITLE_DESC = "codeTitleDesc";
	public static final String CODE_NO = "codeNo";
	public static final String CODE_NAME = "codeName";
	public static final String SEQ_NO = "seqNo";

	// 创建Table创建语句
	@SuppressWarnings("nls")
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
			+ "(" + ID + " integer primary key, " + URL_ID + " integer, "
			+ CODE_TITLE + " TEXT, " + CODE_TITLE_DESC + " TEXT, " + CODE_NO
			+ " TEXT, " + CODE_NAME + " TEXT, " + SEQ_NO + " integer)";
}
