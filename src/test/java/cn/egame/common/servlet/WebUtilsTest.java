/*
 * Pins down how WebUtils reads request values from query parameters and from URL-encoded pairs in
 * the param header, decrypting DES-prefixed values and parsing numbers with defaults. It also
 * covers multipart parsing, static HTML copying and the RESP_LOG access map.
 */
package cn.egame.common.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.junit.Test;

public class WebUtilsTest {

	@Test
	public void parametersFromQueryAndParamHeader() {
		HttpServletRequest req = Http.request("GET", "/q");
		when(req.getParameter("name")).thenReturn("DES:OLDJp/so7Xc=");
		when(req.getParameter("broken")).thenReturn("DES:nothing");
		when(req.getParameter("n")).thenReturn("x1");
		// Percent-escapes are decoded before decryption, and a pair without '=' does not stop
		// later pairs such as id=12 from being read.
		when(req.getHeader("param")).thenReturn("city=Bei%20jing&word=DES%3AZmJJhuN2gPM%3D&noequals&id=12");
		assertEquals("hello", WebUtils.getString(req, "name"));
		assertEquals("Bei jing", WebUtils.getString(req, "city"));
		assertEquals("你好", WebUtils.getString(req, "word"));
		assertEquals(12L, WebUtils.getLong(req, "id", 0L));
		// 无法解密的值原样返回, 非数字与空值取默认值
		assertEquals("DES:nothing", WebUtils.getString(req, "broken"));
		assertEquals(7, WebUtils.getInt(req, "n", 7));
		assertEquals("d", WebUtils.getString(req, "missing", "d"));
		// This is not a multipart request, so there are no file items.
		assertNull(WebUtils.getFileItems(req));
	}

	@Test
	public void multipartFieldsAndFileItems() throws Exception {
		HttpServletRequest req = Http.request("POST", "/upload");
		// Two parts, a DES-prefixed form field and a file: getString must read the field, and both
		// parts appear as items in order.
		Http.multipart(req, "--XX\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\nDES:OLDJp/so7Xc=\r\n"
				+ "--XX\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nabc\r\n--XX--\r\n");
		assertEquals("hello", WebUtils.getString(req, "name"));
		List<FileItem> items = WebUtils.getFileItems(req);
		assertEquals(2, items.size());
		assertEquals("a.txt", items.get(1).getName());
		assertEquals("abc", items.get(1).getString());
	}

	@Test
	public void staticHtml() throws Exception {
		HttpServletRequest req = Http.request("GET", "/page");
		ServletContext ctx = mock(ServletContext.class);
		when(req.getServletContext()).thenReturn(ctx);
		when(ctx.getResourceAsStream("/index.html")).thenReturn(new ByteArrayInputStream("<p>hi</p>".getBytes()));
		HttpServletResponse resp = mock(HttpServletResponse.class);
		ByteArrayOutputStream out = Http.output(resp);
		WebUtils.getStaticHtml(req, resp, "/index.html");
		// The content type carries UTF-8, and the resource bytes are copied unchanged.
		verify(resp).setContentType("text/html; charset=UTF-8");
		assertEquals("<p>hi</p>", out.toString());
	}

	@Test
	public void accessLogCollectsPairs() {
		HttpServletRequest req = Http.request("GET", "/q");
		WebUtils.setAccessLog(req, "a", "1");
		WebUtils.setAccessLog(req, "b", "2");
		// setAccessLog keeps all pairs in one Map under RESP_LOG, the attribute that ApiServlet
		// logs.
		Map<?, ?> log = (Map<?, ?>) req.getAttribute("RESP_LOG");
		assertEquals("1", log.get("a"));
		assertEquals("2", log.get("b"));
	}
}
