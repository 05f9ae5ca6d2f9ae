/*
 * Front servlet that routes GET and POST requests through a ServletHandler built once in init from
 * url_rewrite.xml. Requests that no rule matches get a 404, and handled requests that left a
 * RESP_LOG attribute are logged with their URI.
 */
package example;

import cn.egame.common.exception.ExceptionCommonBase;
import cn.egame.common.servlet.model.MethodType;
import cn.egame.common.servlet.url_rewrite.ServletHandler;
import cn.egame.common.util.Utils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * @funtion: 按WEB-INF/url_rewrite.xml分发/api/*的请求,无匹配规则时返回404
 * 
 */
public class ApiServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(ApiServlet.class);
	private ServletHandler handler;

	@Override
	public void init() throws ServletException {
		// This must run before the ServletHandler is built, because config names such as
		// url_rewrite.xml are resolved against this app root.
		Utils.setAppRoot(getServletContext().getRealPath("/WEB-INF"));
		try {
			handler = new ServletHandler("url_rewrite.xml");
		} catch (ExceptionCommonBase e) {
			// Wrapping the error makes the container fail initialisation instead of leaving
			// handler null.
			throw new ServletException(e);
		}
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		processRequest(req, resp, MethodType.get);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		processRequest(req, resp, MethodType.post);
	}

	private void processRequest(HttpServletRequest req,
			HttpServletResponse resp, MethodType type) throws ServletException, IOException {
		// RESP_LOG is logged only for matched requests, after the handler has had the chance to
		// fill it.
		if (!handler.process(req, resp, type))
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
		else if (req.getAttribute("RESP_LOG") != null)
			log.info(req.getRequestURI() + " " + req.getAttribute("RESP_LOG"));
	}
}
