/*
 * Runtime field annotation: both createValues and createBean use its value as the column name in
 * place of the field name.
 */
package com.lanrefen.healson.db.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 该注解是修改字段的别名， 默认是类的字段名<br>
 * @see DBFiledAnnotation
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface DBFieldAliasAnnotation {
	String value() ;
}
