/*
 * Runs the health-check endpoint. At startup, init reads health.xml, builds the listed checks by
 * reflection and starts the shared background task with the check list. Every built check goes
 * into checks, and checks weighted "hight" also go into h_checks. Requests only read the results
 * the task has stored in CheckHealthQueue under each check's name. The servlet never runs a check
 * itself.
 */
package cn.egame.common.servlet;

import cn.egame.common.exception.ExceptionCommonBase;
import cn.egame.common.operation.ICheckHealth;
import cn.egame.common.operation.ResultHealth;
import cn.egame.common.servlet.health.HealthInfo;
import cn.egame.common.servlet.model.MethodType;
import cn.egame.common.util.Utils;
import cn.egame.common.xml.annotation.AnnotationProcessor;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * @funtion: 加载app root及health.xml中的健康检查项,并输出检查结果
 * 
 */
public class CheckHealthServlet extends HttpServlet {
	private static final long serialVersionUID = 4158664850684673319L;
	private static final Logger log = Logger.getLogger(CheckHealthServlet.class);
	/**
	 * The task runs only these instances. The h_checks entries are separate objects, matched to
	 * results through getName.
	 */
	public List<ICheckHealth> checks = new ArrayList<ICheckHealth>();
	public List<ICheckHealth> h_checks = new ArrayList<ICheckHealth>();
	CheckHealthQueue queue = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.GenericServlet#init()
	 */
	@Override
	public void init() throws ServletException {
		String webRoot = getServletContext().getRealPath("/WEB-INF");
		// The app root is set before initCheck looks up health.xml, and the checks are built
		// before the task receives this same list object.
		Utils.setAppRoot(webRoot);
		initCheck();
		queue = CheckHealthQueue.getInstance();
		// Only the first call creates and starts the task thread, and the returned instance is not
		// kept.
		CheckHealthTask.getInstance(checks);
		log.info("CheckHealthServlet start successfully .........");

	}

	public void initCheck() {
		try {
			SAXReader reader = new SAXReader();
			reader.setEncoding("utf-8");
			Document doc = reader.read(Utils.getConfigFile("health.xml"));
			List<Element> list = doc.getRootElement().elements();
			AnnotationProcessor ap = new AnnotationProcessor();
			HealthInfo item;
			for (Element ele : list) {
				item = (HealthInfo) ap.doProcess(HealthInfo.class, ele);
				// An entry that cannot be mapped throws, which ends the loop. Checks built from
				// earlier entries stay registered.
				if (item == null)
					throw new ExceptionCommonBase(-9, "xml can't parse : "
							+ ele.asXML());
				// Entries without a weight are ignored entirely.
				if (Utils.stringIsNullOrEmpty(item.getHealth_weight()))
					continue;
				String className = item.getClass_name();
				if (!Utils.stringIsNullOrEmpty(className)) {
					Class c = Class.forName(className);
					String params = item.getParam();
					String param[] = new String[] {};
					if (!Utils.stringIsNullOrEmpty(params)) {
						// The param string is split on ":" into String arguments. For example,
						// "host:8080" gives two arguments, so the constructor (String, String) is
						// used.
						param = params.split(":");
					}
					Class[] parameterTypes = new Class[param.length];
					for (int i = 0; i < param.length; i++) {
						parameterTypes[i] = String.class;
					}
					// With no params, the no-arg constructor is used instead.
					if (param.length >= 1) {
						Constructor<?> cons = c.getConstructor(parameterTypes);
						// The weight is compared case-insensitively. A "hight" check is
						// instantiated twice: one instance for h_checks and one for checks.
						if ("hight".equalsIgnoreCase(item.getHealth_weight()))
							h_checks.add((ICheckHealth) cons
									.newInstance(param));
						checks.add((ICheckHealth) cons.newInstance(param));
					} else {
						if ("hight".equalsIgnoreCase(item.getHealth_weight()))
							h_checks.add((ICheckHealth) c.newInstance());
						checks.add((ICheckHealth) c.newInstance());
					}

				}
			}

		} catch (Exception e) {
			// Any failure is logged and swallowed, so the servlet still starts with whatever
			// checks were built.
			log.error(CheckHealthServlet.class, e);
			e.printStackTrace();
		}

	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		this.processRequest(req, resp, MethodType.get);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		processRequest(req, resp, MethodType.post);

	}

	private void processRequest(HttpServletRequest req,
			HttpServletResponse resp, MethodType type) {
		try {
			// A missing or non-numeric "more" counts as 0, which selects the single-digit reply.
			int more = Utils.toInt(req.getParameter("more"), 0);
			if (more > 0) {
				resp.getOutputStream().println(
						"<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				// The map stays empty until the task's first pass, about 60 seconds after start.
				// Until then the reply is code 1.
				if (queue.size() <= 0 || checks == null || checks.size() <= 0) {
					resp.getOutputStream().println(
							"<statuses code=\"1\"></statuses>");
					return;
				}
				resp.getOutputStream().println("	<statuses>");
				for (ICheckHealth check : checks) {
					ResultHealth health = queue.get(check.getName());
					// Checks with no stored result are left out of the listing.
					if (health != null)
						resp.getOutputStream().println(health.toXml());
				}
				resp.getOutputStream().println("	</statuses>");
				return;
			} else {
				if (queue.size() <= 0 || checks == null || checks.size() <= 0) {
					resp.getOutputStream().print(1);
					return;
				}
				// 任一高权重检查项返回code 0时整体输出0
				boolean checkFailed = false;
				// Only high-weight results decide the digit. For example, two high checks with
				// stored codes 1 and 0 print 0, and low-weight failures never change the digit.
				for (ICheckHealth check : h_checks) {
					ResultHealth health = queue.get(check.getName());
					if (health == null)
						continue;
					if(health.getCode() == 0){
						checkFailed = true;
						break;
					}
				}
				if(checkFailed)	resp.getOutputStream().print(0);
				else
					resp.getOutputStream().print(1);
				
				return;
			}

		} catch (IOException ex) {
			try {
				// On a write failure, a 0 is attempted, and a second failure is ignored.
				resp.getOutputStream().print(0);
			} catch (IOException e) {
			}
			log.error(ex);
		}
	}
}
