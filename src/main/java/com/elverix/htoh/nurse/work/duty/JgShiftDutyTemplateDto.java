/*
 * Holds one shift handover template as a name and its content. It has getters only, and both stay
 * null until filled from outside this class.
 */
package com.elverix.htoh.nurse.work.duty;

import com.lanrefen.healson.load.ArrayRequest;

/**
 * 交接班模板
 */
public class JgShiftDutyTemplateDto extends ArrayRequest<JgShiftDutyTemplateDto> {
	private String name;
	/**
	 * HTML
	 */
	private String content;

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

}
