/*
 * Wraps one page of nurse worker records. The list is null until it is filled and is returned as
 * held, not copied.
 */
package com.elverix.htoh.nurse.login;

import com.lanrefen.healson.load.ObjectRequest;

import java.util.List;

/**
 * 护工分页列表
 */
public class NurseWorkerInfoPager extends ObjectRequest<NurseWorkerInfoPager> {
	private List<NurseWorkerInfoDto> datas;

	public List<NurseWorkerInfoDto> getDatas() {
		return datas;
	}

}
