/*
 * Runtime annotation for a type or field that records a table name and a class.
 */
package com.lanrefen.healson.db.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface DBClassAnnotation {
	String tableName() ;
	Class<? extends Object> clz() ;
}
