/*
 * Holds one health-check entry read from annotated XML, with `class-name`, `param` and
 * `health-weight` tags each mapped to a string field through its tagged setter.
 */
package cn.egame.common.servlet.health;

import cn.egame.common.xml.annotation.PropertyForAnnotated;

@PropertyForAnnotated
public class HealthInfo {

	private String class_name;
	private String param;
	/**
	 * Stored as raw text; this class never parses it as a number.
	 */
	private String health_weight;

	public String getClass_name() {
		return class_name;
	}

	@PropertyForAnnotated(tagName = "class-name")
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getParam() {
		return param;
	}

	@PropertyForAnnotated(tagName = "param")
	public void setParam(String param) {
		this.param = param;
	}

	public String getHealth_weight() {
		return health_weight;
	}

	@PropertyForAnnotated(tagName = "health-weight")
	public void setHealth_weight(String health_weight) {
		this.health_weight = health_weight;
	}
}
