/*
 * Marks a class as buildable by AnnotationProcessor, and marks its setters with the child tag they
 * read; RUNTIME retention lets reflection see it.
 */
package cn.egame.common.xml.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @funtion: 标注可由xml映射的类,及取子元素tagName文本的setter
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface PropertyForAnnotated {
	String tagName() default "";
}
