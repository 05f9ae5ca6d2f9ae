/*
 * Describes one routing rule read from XML: the HTTP method and URL regex to match, and the class
 * and method to call. It also carries cache settings and, through `UrlRewriteBase`, the compiled
 * pattern and resolved `Method` that `ServletHandler` sets. Every setter takes a string because
 * the values arrive as XML text.
 */
package cn.egame.common.servlet.url_rewrite;

import cn.egame.common.util.Utils;
import cn.egame.common.xml.annotation.PropertyForAnnotated;

import java.io.Serializable;

@PropertyForAnnotated
public class UrlInfo extends UrlRewriteBase implements Serializable {
	private static final long serialVersionUID = -6428714386802653528L;
	private String request_url_regex;
	private String request_method;
	private String class_name;
	private String class_method;
	/**
	 * This default applies when no `cache-timeout` tag is present.
	 */
	private int cache_timeout = 60000;
	private boolean cache_switch = false;

	public boolean getCache_switch() {
		return cache_switch;
	}

	@PropertyForAnnotated(tagName = "cache-switch")
	public void setCache_switch(String cache_switch) {
		// The current value is passed as the second argument, so `false` is the fallback when this
		// tag is parsed.
		this.cache_switch = Utils.toBoolean(cache_switch, this.cache_switch);
	}

	public int getCache_timeout() {
		return cache_timeout;
	}

	@PropertyForAnnotated(tagName = "cache-timeout")
	public void setCache_timeout(String cache_timeout) {
		// As with the switch, the existing value (60000 by default) is passed to `Utils.toInt` as
		// the fallback.
		this.cache_timeout = Utils.toInt(cache_timeout, this.cache_timeout);
	}

	public String getRequest_url_regex() {
		return request_url_regex;
	}


	@PropertyForAnnotated(tagName = "request-url-regex")
	public void setRequest_url_regex(String request_url_regex) {
		this.request_url_regex = request_url_regex;
	}

	public String getRequest_method() {
		return request_method;
	}

	@PropertyForAnnotated(tagName = "request-method")
	public void setRequest_method(String request_method) {
		this.request_method = request_method;
	}

	public String getClass_name() {
		return class_name;
	}

	@PropertyForAnnotated(tagName = "class-name")
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getClass_method() {
		return class_method;
	}

	@PropertyForAnnotated(tagName = "class-method")
	public void setClass_method(String class_method) {
		this.class_method = class_method;
	}

	@Override
	public String toString() {
		// This output prints the regex under the label `request_url` and leaves out
		// `class_method`.
		return "RequestConfig [request_url=" + request_url_regex
				+ ", request_method=" + request_method + ", class_name="
				+ class_name + ", cache_timeout=" + cache_timeout
				+ ", cache_switch=" + cache_switch + "]";
	}

}
