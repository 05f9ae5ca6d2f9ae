/*
 * Builds an object from an XML element by calling each annotated public setter with the text of
 * the child element named by its tagName.
 */
package cn.egame.common.xml.annotation;

import java.lang.reflect.Method;

import org.dom4j.Element;

/**
 * @funtion: 按PropertyForAnnotated把xml元素的子元素文本设入新建的对象
 * 
 */
public class AnnotationProcessor {

	/**
	 * @return 新对象;类未标注或无法创建时返回null
	 */
	public Object doProcess(Class<?> clazz, Element ele) {
		if (!clazz.isAnnotationPresent(PropertyForAnnotated.class))
			return null;
		try {
			// The class needs a public no-argument constructor, and any failure, including a
			// setter that throws, makes the result null.
			Object obj = clazz.newInstance();
			for (Method m : clazz.getMethods()) {
				PropertyForAnnotated p = m.getAnnotation(PropertyForAnnotated.class);
				Element child = p == null ? null : ele.element(p.tagName());
				// A missing child leaves its property at the default value; each setter must take
				// one String.
				if (child != null)
					m.invoke(obj, child.getText());
			}
			return obj;
		} catch (Exception e) {
			return null;
		}
	}
}
