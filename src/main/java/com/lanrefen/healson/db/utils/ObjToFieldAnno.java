/*
 * Marks a field whose object's annotated fields createValues writes into the parent's columns,
 * each prefixed.
 */
package com.lanrefen.healson.db.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 汇总的对象字段 。<br>
 * 注意：使用该注解去汇总对象，那么该对象里面的字段不能相同<br>
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ObjToFieldAnno {
	// Added in front of each nested column name, including aliased names.
	String prefix();
}
