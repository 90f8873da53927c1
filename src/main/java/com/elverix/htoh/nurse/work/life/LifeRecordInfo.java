/*
 * Response body for the life record list request, holding the oldie's base info plus that oldie's
 * records and typed through ObjectRequest so the loader can parse into it. The list screen reads
 * only recordDtos.
 */
package com.elverix.htoh.nurse.work.life;

import com.lanrefen.healson.load.ObjectRequest;
import com.elverix.htoh.nurse.oldie.OldieBaseInfoDto;

import java.util.List;

public class LifeRecordInfo extends ObjectRequest<LifeRecordInfo> {
	private OldieBaseInfoDto infoDto;
	private List<JgLifeRecordDto> recordDtos;
	
	public OldieBaseInfoDto getInfoDto() {
		return infoDto;
	}
	public void setInfoDto(OldieBaseInfoDto infoDto) {
		this.infoDto = infoDto;
	}
	public List<JgLifeRecordDto> getRecordDtos() {
		return recordDtos;
	}
	public void setRecordDtos(List<JgLifeRecordDto> recordDtos) {
		this.recordDtos = recordDtos;
	}
	
	

}
