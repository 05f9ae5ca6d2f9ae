/*
 * Mockito-based request and response doubles for servlet tests. Requests keep their attributes and
 * can carry a multipart body, and responses capture everything written through either output
 * channel into one byte buffer.
 */
package cn.egame.common.servlet;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 测试用: 保存attribute的request, 及记录输出的response
 */
public class Http {

	public static HttpServletRequest request(String method, String uri) {
		HttpServletRequest req = mock(HttpServletRequest.class);
		// Each request gets its own map, so setAttribute and getAttribute round-trip, for example
		// for the RESP_LOG map; unknown names return null.
		Map<String, Object> attrs = new HashMap<String, Object>();
		doAnswer(i -> attrs.put(i.getArgument(0), i.getArgument(1))).when(req).setAttribute(anyString(), any());
		when(req.getAttribute(anyString())).thenAnswer(i -> attrs.get(i.getArgument(0)));
		when(req.getMethod()).thenReturn(method);
		when(req.getRequestURI()).thenReturn(uri);
		return req;
	}

	public static void multipart(HttpServletRequest req, String body) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(body.getBytes("UTF-8"));
		// The body must use --XX delimiters to match this boundary.
		when(req.getContentType()).thenReturn("multipart/form-data; boundary=XX");
		// The same stream is returned on every call, so the body can be read only once; read
		// returns -1 at the end.
		when(req.getInputStream()).thenReturn(new ServletInputStream() {
			public int read() {
				return in.read();
			}

			public boolean isFinished() {
				return in.available() == 0;
			}

			public boolean isReady() {
				return true;
			}

			public void setReadListener(ReadListener l) {
			}
		});
	}

	/** response的getOutputStream与getWriter都写入返回的流 */
	public static ByteArrayOutputStream output(HttpServletResponse resp) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		when(resp.getOutputStream()).thenReturn(new ServletOutputStream() {
			public void write(int b) {
				out.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener l) {
			}
		});
		// One PrintWriter is created and returned on every call; autoflush acts only on println,
		// printf and format, so callers that use print must flush before reading the buffer.
		when(resp.getWriter()).thenReturn(new PrintWriter(out, true));
		return out;
	}
}
