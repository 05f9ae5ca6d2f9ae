/*
 * Request method kinds; the lowercase names appear in toString output, for example "get".
 */
package cn.egame.common.servlet.model;

public enum MethodType {
	get, post
}
