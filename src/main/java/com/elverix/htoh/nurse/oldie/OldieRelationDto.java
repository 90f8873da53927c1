/*
 * Holds one contact of an oldie: name, telephone and email. The fields have getters only and stay
 * null unless filled from outside this class.
 */
package com.elverix.htoh.nurse.oldie;

import com.lanrefen.healson.load.ArrayRequest;

/**
 * 老人的联系人
 */
public class OldieRelationDto extends ArrayRequest<OldieRelationDto> {
	private String name;
	private String telephone;
	private String email;

	public String getName() {
		return name;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getEmail() {
		return email;
	}

}
