/*
 * Pairs an oldie's nurse project configurations with its nurse work records. Both lists are
 * returned as held and stay null until filled from outside this class.
 */
package com.elverix.htoh.nurse.work.nurse;

import com.lanrefen.healson.load.ObjectRequest;
import com.elverix.htoh.nurse.project.NurseProjectConfigDto;

import java.util.List;

/**
 * 老人的护理配置和护理记录
 */
public class OldieNurseRecord extends ObjectRequest<OldieNurseRecord> {
	private List<NurseProjectConfigDto> configDtos;
	private List<NurseWorkRecordDto> recordDtos;

	public List<NurseProjectConfigDto> getConfigDtos() {
		return configDtos;
	}

	public List<NurseWorkRecordDto> getRecordDtos() {
		return recordDtos;
	}

}
