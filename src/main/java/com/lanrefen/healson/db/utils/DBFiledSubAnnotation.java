package com.lanrefen.healson.db.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface DBFiledSubAnnotation {
	// Kind of sub-table relation; its values are not defined in the annotation itself.
	int type() ;
	/**
	 * 隶属表名
	 * @return
	 */
		String tableName() ;
	/***
	 * 隶属表字段
	 * @return
	 */

		String fieldName() ;
	/**
	 * 1、外表与bean类的关系是1:N N可以是任意数量<br>
	 * (需要注意N的FIELD必须与主表的某个FILED字段相同，作为关联字段)<br>
	 *这里的CLZ是主表的外表clz <br>

	 * 2、外表与LIST字段的实体类的关系是1:N N可以是任意数量<br>
	 * (需要注意N的FIELD必须与主表的主键字段相同，作为关联字段)<br>
	 *这里的CLZ是LIST的子类clz<br>
	 */
		Class<? extends Object> clz() ;
}
