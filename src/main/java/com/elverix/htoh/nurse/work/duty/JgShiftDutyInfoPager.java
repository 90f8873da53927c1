/*
 * Wraps one page of shift handover records. The list is null until filled and is returned without
 * copying.
 */
package com.elverix.htoh.nurse.work.duty;

import com.lanrefen.healson.load.ObjectRequest;

import java.util.List;

/**
 * 交接班记录分页列表
 */
public class JgShiftDutyInfoPager extends ObjectRequest<JgShiftDutyInfoPager> {
	private List<JgShiftDutyInfoDto> datas;

	public List<JgShiftDutyInfoDto> getDatas() {
		return datas;
	}

}
