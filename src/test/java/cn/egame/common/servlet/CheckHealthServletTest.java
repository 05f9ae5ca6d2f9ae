/*
 * Tests the health servlet and the background task against the shared CheckHealthQueue singleton,
 * clearing it first so earlier results cannot leak in. The first test checks that a check which
 * throws is recorded as code 0 without stopping the task thread. The second builds the servlet
 * from a temporary health.xml and checks which entries become checks and how the answer follows
 * the high-weight results.
 */
package cn.egame.common.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cn.egame.common.operation.ICheckHealth;
import cn.egame.common.operation.ResultHealth;

public class CheckHealthServletTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** 以参数给出名字与结果code的检查项 */
	public static class Fixed implements ICheckHealth {
		private String name;
		private int code;

		public Fixed(String name, String code) {
			this.name = name;
			this.code = Integer.parseInt(code);
		}

		public String getName() {
			return name;
		}

		public ResultHealth checkHealth() {
			// Angle brackets in the message show up escaped in the servlet's XML.
			return new ResultHealth(name, code, "<" + name + ">");
		}
	}

	/** checkHealth时抛出异常的检查项 */
	public static class Broken extends Fixed {
		public Broken(String name) {
			super(name, "1");
		}

		public ResultHealth checkHealth() {
			throw new IllegalArgumentException("port out of range");
		}
	}

	@Test
	public void taskGoesOnAfterFailingCheck() throws Exception {
		CheckHealthQueue queue = CheckHealthQueue.getInstance();
		queue.clear();
		// Resets the singleton so that getInstance builds a fresh task with these two checks
		// rather than returning one from an earlier test.
		CheckHealthTask.instance = null;
		CheckHealthTask task = CheckHealthTask.getInstance(Arrays.<ICheckHealth> asList(new Broken("x"), new Fixed("y", "1")));
		// The private field is read by reflection to reach the task's worker thread.
		Field thread = CheckHealthTask.class.getDeclaredField("thread");
		thread.setAccessible(true);
		// 唤醒60秒的等待, 立即检查一轮
		((Thread) thread.get(task)).interrupt();
		// Polls up to 50 times at 100 ms each, five seconds in all, for the round to store y's
		// result.
		for (int i = 0; i < 50 && queue.get("y") == null; i++)
			Thread.sleep(100);
		// The broken check still gets a code 0 entry, and y, which follows it, still runs.
		assertEquals(0, queue.get("x").getCode());
		assertEquals(1, queue.get("y").getCode());
		assertTrue(((Thread) thread.get(task)).isAlive());
	}

	/**
	 * Issues GET /health with the given more parameter and returns the body decoded as UTF-8.
	 */
	private String get(CheckHealthServlet servlet, String more) throws Exception {
		HttpServletRequest req = Http.request("GET", "/health");
		when(req.getParameter("more")).thenReturn(more);
		HttpServletResponse resp = mock(HttpServletResponse.class);
		ByteArrayOutputStream out = Http.output(resp);
		servlet.doGet(req, resp);
		return out.toString("UTF-8");
	}

	@Test
	public void answersFromHighWeightChecks() throws Exception {
		String check = "<class-name>" + Fixed.class.getName() + "</class-name>";
		Files.write(new File(dir.getRoot(), "health.xml").toPath(), ("<checks>"
				+ "<check>" + check + "<param>a:1</param><health-weight>hight</health-weight></check>"
				+ "<check>" + check + "<param>b:0</param><health-weight>low</health-weight></check>"
				+ "<check>" + check + "<param>c:0</param></check></checks>").getBytes("UTF-8"));
		ServletConfig config = mock(ServletConfig.class);
		ServletContext ctx = mock(ServletContext.class);
		when(config.getServletContext()).thenReturn(ctx);
		// init(config) takes the WEB-INF path from this context, so health.xml is read from the
		// temporary folder.
		when(ctx.getRealPath("/WEB-INF")).thenReturn(dir.getRoot().getPath());
		CheckHealthQueue queue = CheckHealthQueue.getInstance();
		queue.clear();
		CheckHealthServlet servlet = new CheckHealthServlet();
		servlet.init(config);
		// 没有health-weight的检查项被跳过
		assertEquals(2, servlet.checks.size());
		assertEquals(1, servlet.h_checks.size());
		// With an empty queue the answer is still 1, and the detailed form is an empty statuses
		// element.
		assertEquals("1", get(servlet, null));
		assertTrue(get(servlet, "1").contains("<statuses code=\"1\"></statuses>"));

		// CheckHealthTask的一轮检查: 低权重项失败不影响结果
		for (ICheckHealth c : servlet.checks)
			queue.put(c.getName(), c.checkHealth());
		assertEquals("1", get(servlet, null));
		String xml = get(servlet, "1");
		// The "a:1" param reached Fixed as name a and code 1.
		assertTrue(xml, xml.contains("<status name=\"a\" code=\"1\">&lt;a&gt;</status>"));
		assertTrue(xml, xml.contains("<status name=\"b\" code=\"0\">&lt;b&gt;</status>"));
		queue.put("a", new ResultHealth("a", 0, "down"));
		// Setting the one high-weight check to 0 flips the answer.
		assertEquals("0", get(servlet, null));
	}
}
