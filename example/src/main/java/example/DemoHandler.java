/*
 * Static handler methods that the rule dispatcher calls reflectively with the request, the
 * response, the method type and the regex groups. A returned string becomes the plain-text body,
 * and null means the method wrote the response itself.
 */
package example;

import cn.egame.common.servlet.WebUtils;
import cn.egame.common.servlet.model.MethodType;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;

/**
 * @funtion: url_rewrite.xml中各规则的处理方法, groups为url正则的分组
 * 
 */
public class DemoHandler {

	public static String hello(HttpServletRequest req, HttpServletResponse resp,
			MethodType type, String[] groups) {
		String name = WebUtils.getString(req, "name", "world");
		// Adds the name to the request's RESP_LOG map, which ApiServlet logs after dispatch; for
		// example, GET with name=bob returns "hello bob (get)".
		WebUtils.setAccessLog(req, "name", name);
		return "hello " + name + " (" + type + ")\n";
	}

	public static String user(HttpServletRequest req, HttpServletResponse resp,
			MethodType type, String[] groups) {
		// The rule's regex needs at least one group; age is -1 when it is absent or not a number.
		return "user " + groups[0] + ", age " + WebUtils.getInt(req, "age", -1) + "\n";
	}

	public static String upload(HttpServletRequest req, HttpServletResponse resp,
			MethodType type, String[] groups) {
		StringBuilder sb = new StringBuilder();
		List<FileItem> items = WebUtils.getFileItems(req);
		// This is null for non-multipart requests, which gives an empty body; only file parts are
		// listed, each as name and size.
		if (items != null)
			for (FileItem item : items)
				if (!item.isFormField())
					sb.append(item.getName()).append(' ').append(item.getSize()).append('\n');
		return sb.toString();
	}

	public static String page(HttpServletRequest req, HttpServletResponse resp,
			MethodType type, String[] groups) throws IOException {
		WebUtils.getStaticHtml(req, resp, "/index.html");
		// Null tells the dispatcher that the page is already written.
		return null;
	}
}
