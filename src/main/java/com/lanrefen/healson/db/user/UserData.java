/*
 * Constants that name the user cache table and its columns, plus the SQL that creates the table;
 * UserServer builds all its queries from these names.
 */
package com.lanrefen.healson.db.user;

public class UserData {
public static final String TABLE_NAME = "T_usercache" ;

	
	public static final String USER_NAME = "username" ;
	public static final String LEVEL = "level" ;
	public static final String SEX = "sex" ;
	public static final String BRITHDAY = "brithday" ;

	public static final String NICKNAME = "nickname" ;

	public static final String PASSWORD = "password" ;

	public static final String EMAIL = "email" ;

	public static final String PHONE = "phone" ;

	public static final String STATUS = "status" ;

	public static final String CREATE_DATE = "createDate" ;
	public static final String HEIGHT = "height" ;
	
	
	public static final String ID ="id" ;
	public static final String TYPE ="type" ;
	/**
	 * Values of the type column: UserServer marks the current user's row with 1000 and resets it
	 * to 0 when another user becomes current.
	 */
	public static final int TYPE_USER =0 ;
	public static final int TYPE_NOW =1000 ;
	public static final String CACHE_URL_ID="cacheUrlId" ;
	
	
	
	
	
	/**
	 * The id column has no primary key or unique constraint, so several rows can share one id;
	 * column names must equal the bean field names or aliases, since DBBeanUtils maps values by
	 * name.
	 */
	public static final 
	String CREATE_TABLE="CREATE TABLE "+TABLE_NAME+
	"(id integer, "+
	CACHE_URL_ID+" integer, "+
	USER_NAME+" text, "+
	SEX+" integer, "+
	BRITHDAY+" text, "+
	
	LEVEL+" text, "+
	HEIGHT+" float, "+
	PASSWORD+" text, "+
	NICKNAME+" text, "+
	
	EMAIL+" text, "+
	PHONE+" text, "+
	STATUS+" integer, "+
	CREATE_DATE+" text, "+
	TYPE+" integer, "+
	UserData.IS_DOCTOR +" integer"+
			")";
	/**
	 * CREATE_TABLE above reads this through the qualified name, a forward reference Java allows;
	 * as a compile-time constant it is already set.
	 */
	public static final String IS_DOCTOR = "isDoctor";
}
