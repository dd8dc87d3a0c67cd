/*
 * Runtime annotation for fields that holds one string; SearchHistoryPO uses it to pair fields with
 * names like "_id" and "timestamp".
 */
package com.pribevo.app.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//表示注解类型可以作用在哪个位置
//Filed表示成员变量
@Target(ElementType.FIELD)
//表示注解的生命周期,运行时期
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	public String value();
}
