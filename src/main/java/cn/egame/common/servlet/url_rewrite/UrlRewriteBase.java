/*
 * Mutable holder that pairs a compiled pattern over "METHOD URI" strings with the static method
 * that ServletHandlerBase invokes on a match.
 */
package cn.egame.common.servlet.url_rewrite;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * @funtion: 一条url规则: "请求方法 url"的正则及处理它的静态方法
 * 
 */
public class UrlRewriteBase {
	private Pattern pattern;
	private Method method;

	public Pattern getPattern() {
		return pattern;
	}

	public void setPattern(Pattern pattern) {
		this.pattern = pattern;
	}

	public Method getMethod() {
		return method;
	}

	public void setMethod(Method method) {
		this.method = method;
	}
}
