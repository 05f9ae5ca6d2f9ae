/*
 * Dispatches a request to the first rule in mapping whose pattern matches the method and URI. It
 * invokes that rule's static method reflectively and writes any non-null result as the response
 * body.
 */
package cn.egame.common.servlet;

import cn.egame.common.servlet.model.MethodType;
import cn.egame.common.servlet.url_rewrite.UrlRewriteBase;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @funtion: 按mapping中的规则分发请求
 * 
 */
public class ServletHandlerBase {
	/**
	 * This must be filled before process is called, and list order decides which rule wins when
	 * several match.
	 */
	protected List<UrlRewriteBase> mapping;

	/**
	 * 以"请求方法 URI"依次整体匹配各规则,调用第一条匹配规则的静态方法
	 * (request, response, type, 正则分组),其非null返回值以UTF-8文本输出
	 * 
	 * @return 是否有规则匹配(无匹配时由调用者返回404)
	 */
	public boolean process(HttpServletRequest req, HttpServletResponse resp,
			MethodType type) throws IOException, ServletException {
		// For example "GET /user/42/bob"; matches() needs the whole string to match, so a trailing
		// "/x" fails.
		String url = req.getMethod() + " " + req.getRequestURI();
		for (UrlRewriteBase item : mapping) {
			Matcher m = item.getPattern().matcher(url);
			if (!m.matches())
				continue;
			String[] groups = new String[m.groupCount()];
			for (int i = 0; i < groups.length; i++)
				groups[i] = m.group(i + 1);
			Object result;
			try {
				// The null target requires a static method, and exceptions it throws arrive
				// wrapped before becoming a ServletException.
				result = item.getMethod().invoke(null, req, resp, type, groups);
			} catch (ReflectiveOperationException e) {
				throw new ServletException(e);
			}
			if (result != null) {
				// A content type set by the handler is kept; setCharacterEncoding must come before
				// getWriter to affect the writer.
				if (resp.getContentType() == null)
					resp.setContentType("text/plain");
				resp.setCharacterEncoding("UTF-8");
				resp.getWriter().print(result);
			}
			return true;
		}
		return false;
	}
}
