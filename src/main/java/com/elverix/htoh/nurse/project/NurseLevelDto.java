package com.elverix.htoh.nurse.project;

/**
 * 护理等级
 */
public class NurseLevelDto {

}
