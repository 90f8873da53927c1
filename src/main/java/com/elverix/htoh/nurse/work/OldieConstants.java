/*
 * String keys for the life and nursing record screens; RECORD_NURSE selects the elder id read
 * through NurseApplication.getOldie.
 */
package com.elverix.htoh.nurse.work;

public class OldieConstants {

	/**
	 * 生活记录
	 */
	public static final String RECORD_LIFE = "life_record";

	/**
	 * 护理记录
	 */
	public static final String RECORD_NURSE = "nurse_record";

}
