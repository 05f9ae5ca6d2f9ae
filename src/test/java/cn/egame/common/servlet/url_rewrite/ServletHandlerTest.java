/*
 * Tests rule loading and dispatch from a url_rewrite.xml written to a temporary folder,
 * construction failures for unknown handler classes or methods, and AnnotationProcessor on a url
 * element.
 */
package cn.egame.common.servlet.url_rewrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cn.egame.common.exception.ExceptionCommonBase;
import cn.egame.common.servlet.Http;
import cn.egame.common.servlet.model.MethodType;
import cn.egame.common.util.Utils;
import cn.egame.common.xml.annotation.AnnotationProcessor;

public class ServletHandlerTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Target of the test rule; it must be public static with exactly this signature, because the
	 * dispatcher passes four arguments to invoke.
	 */
	public static String user(HttpServletRequest req, HttpServletResponse resp, MethodType type, String[] groups) {
		return type + ":" + String.join(",", groups);
	}

	private ServletHandler handler(String className, String method) throws Exception {
		Files.write(new File(dir.getRoot(), "url_rewrite.xml").toPath(), ("<urls><url>"
				+ "<request-method>GET</request-method><request-url-regex>/user/(\\d+)/(\\w+)</request-url-regex>"
				+ "<class-name>" + className + "</class-name><class-method>" + method + "</class-method>"
				+ "</url></urls>").getBytes("UTF-8"));
		// Points the shared app root at the temporary folder before the constructor reads the
		// file.
		Utils.setAppRoot(dir.getRoot().getPath());
		return new ServletHandler("url_rewrite.xml");
	}

	@Test
	public void dispatchesMatchToMethodWithGroups() throws Exception {
		ServletHandler handler = handler(ServletHandlerTest.class.getName(), "user");
		HttpServletResponse resp = mock(HttpServletResponse.class);
		ByteArrayOutputStream out = Http.output(resp);
		assertTrue(handler.process(Http.request("GET", "/user/42/bob"), resp, MethodType.get));
		// The writer does not autoflush on print, so the buffer stays empty until this flush.
		resp.getWriter().flush();
		assertEquals("get:42,bob", out.toString());
		// The rule's request method is part of the match, so POST misses, and an extra path
		// segment fails the whole-string match.
		assertFalse(handler.process(Http.request("POST", "/user/42/bob"), resp, MethodType.post));
		assertFalse(handler.process(Http.request("GET", "/user/42/bob/x"), resp, MethodType.get));
	}

	@Test
	public void unknownClassOrMethodFails() throws Exception {
		// 类名, 方法名, 报错中应出现的名字
		String[][] cases = { { "no.such.Handler", "user", "no.such.Handler" },
				{ ServletHandlerTest.class.getName(), "nothing", "nothing" } };
		for (String[] c : cases) {
			try {
				handler(c[0], c[1]);
				fail();
			} catch (ExceptionCommonBase e) {
				// A missing class and a missing method both fail construction with code -9.
				assertEquals(-9, e.getCode());
				assertTrue(e.getMessage(), e.getMessage().contains(c[2]));
			}
		}
	}

	@Test
	public void annotatedSettersGetChildText() throws Exception {
		Element ele = DocumentHelper.parseText(
				"<url><cache-switch>true</cache-switch><cache-timeout>soon</cache-timeout></url>").getRootElement();
		UrlInfo info = (UrlInfo) new AnnotationProcessor().doProcess(UrlInfo.class, ele);
		assertTrue(info.getCache_switch());
		assertEquals(60000, info.getCache_timeout());
		// There is no class-name child, so that setter is never called and the value stays null.
		assertNull(info.getClass_name());
		// Object is not annotated, so no object is built.
		assertNull(new AnnotationProcessor().doProcess(Object.class, ele));
	}
}
