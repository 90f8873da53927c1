/*
 * Login reply body, typed through ObjectRequest, that carries the signed-in user, the nurse worker
 * and organization details, and a password-change notice. AutoLoginActivity compares the user's
 * name with the one it sent and saves the whole object.
 */
package com.elverix.htoh.nurse.login;

import com.lanrefen.healson.db.user.UserCache;
import com.lanrefen.healson.load.ObjectRequest;

public class LoginDto extends ObjectRequest<LoginDto> {
	private UserCache user;
	private NurseWorkerInfoDto nurseWorkerInfo;
	private OrganizationDto organization;
	/**
	 * Defaults to empty, which AutoLoginActivity reads as no notice; any other text is shown to
	 * the user.
	 */
	private String updatePasswordDate = "";
	public String getUpdatePasswordDate() {
		return updatePasswordDate;
	}

	public void setUpdatePasswordDate(String updatePasswordDate) {
		this.updatePasswordDate = updatePasswordDate;
	}

	public NurseWorkerInfoDto getNurseWorkerInfo() {
		return nurseWorkerInfo;
	}

	public UserCache getUser() {
		return user;
	}

	public void setUser(UserCache user) {
		this.user = user;
	}

	public void setNurseWorkerInfo(NurseWorkerInfoDto nurseWorkerInfo) {
		this.nurseWorkerInfo = nurseWorkerInfo;
	}
	public OrganizationDto getOrganization() {
		return organization;
	}

	public void setOrganization(OrganizationDto organization) {
		this.organization = organization;
	}

}
