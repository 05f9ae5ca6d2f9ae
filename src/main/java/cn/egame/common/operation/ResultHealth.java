/*
 * Holds the outcome of one health check and renders it as a status XML element.
 */
package cn.egame.common.operation;

import org.dom4j.DocumentHelper;

/**
 * @funtion: 一个检查项的结果, code 1 正常, 0 失败
 * 
 */
public class ResultHealth {
	private String name;
	private int code;
	private String message;

	public ResultHealth(String name, int code, String message) {
		this.name = name;
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String toXml() {
		// dom4j escapes the text, so a message "<a>" renders as &lt;a&gt;; a null message becomes
		// empty text, and the two leading tabs indent the element.
		return "		" + DocumentHelper.createElement("status").addAttribute("name", name)
				.addAttribute("code", String.valueOf(code)).addText(message == null ? "" : message).asXML();
	}
}
