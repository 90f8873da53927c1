package com.elverix.htoh.nurse.login;

/**
 * 护工所属机构
 */
public class OrganizationDto {

}
