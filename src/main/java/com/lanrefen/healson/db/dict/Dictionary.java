/*
 * Code-table entry holding an id, a code title, a code number and a code name. Each field carries
 * DBFiledAnnotation and has a getter and setter.
 */
package com.lanrefen.healson.db.dict;

import com.lanrefen.healson.db.utils.DBFiledAnnotation;
import com.lanrefen.healson.load.ArrayRequest;

/**
 * Code-table entry of /codedic/listall, kept in T_dictionary.
 */
public class Dictionary extends ArrayRequest<Dictionary> {

	/**
	 * id is a primitive int, so an entry without one reads as 0.
	 */
	@DBFiledAnnotation
	private int id;
	@DBFiledAnnotation
	private String codeTitle;
	@DBFiledAnnotation
	private String codeNo;
	@DBFiledAnnotation
	private String codeName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCodeTitle() {
		return codeTitle;
	}

	public void setCodeTitle(String codeTitle) {
		this.codeTitle = codeTitle;
	}

	public String getCodeNo() {
		return codeNo;
	}

	public void setCodeNo(String codeNo) {
		this.codeNo = codeNo;
	}

	public String getCodeName() {
		return codeName;
	}

	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}
}
