/*
 * Reads request values through DES.getSecretSource. On first use, getRequestParameter builds a
 * per-request map from multipart form fields and the "param" header, then caches it as a request
 * attribute. getString reads that map first and falls back to ordinary request parameters. The
 * parsed multipart items are cached too, which lets getFileItems return them. The class also
 * streams static resources and collects access-log pairs on the request.
 */
package cn.egame.common.servlet;

import cn.egame.common.util.DES;
import cn.egame.common.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.log4j.Logger;

/**
 * 取出请求参数,并做DES解密
 * 
 */

public class WebUtils {
    static Logger logger = Logger.getLogger("WebUtil");
    private final static String RequestAttributeParamStr = "!@#paramValues";
    private final static String RequestAttributeFileItemStr = "!@#fileItem";
    private final static String RequestAttributeHeadParamStr= "param";

    public static int getInt(HttpServletRequest req, String paramName,
	    int defaultValue) {
	return Utils.toInt(getString(req, paramName, null), defaultValue);
    }

    public static String getString(HttpServletRequest req, String paramName) {
	return getString(req, paramName, null);
    }

    public static String getString(HttpServletRequest req, String paramName,
	    String defaultValue) {
	// When the cached map has nothing, the plain request parameter is used. If getSecretSource
	// returns null or empty for the chosen value, defaultValue is returned.
	String v = getRequestParameter(req, "UTF-8",paramName);
	if(Utils.stringIsNullOrEmpty(v)){
	    v = req.getParameter(paramName);
	}
	v = DES.getSecretSource(v);
	if (Utils.stringIsNullOrEmpty(v))
	    return defaultValue;
	return v;
    }
	private static String getRequestParameter(HttpServletRequest req,String code,String name) {
	    try{
	    Map paramValues = null;
	    // The map is built once per request and reused by later lookups, because a multipart body
	    // can only be read from the request stream once.
	    if(req.getAttribute(WebUtils.RequestAttributeParamStr)==null){
	    	boolean isMultiPart = ServletFileUpload.isMultipartContent(req);
	    	paramValues = new TreeMap();
			if(isMultiPart){
				
				DiskFileItemFactory factory = new DiskFileItemFactory(); 
				// Items larger than 4096 bytes are buffered on disk, and requests over 268435456
				// bytes (256 MiB) make parseRequest throw, so the lookup returns null.
				factory.setSizeThreshold(4096);
				ServletFileUpload fileUpload = new ServletFileUpload(factory); 
				fileUpload.setSizeMax(268435456L); 
				List fileItems = fileUpload.parseRequest(req); 
				Iterator it = fileItems.iterator(); 
				while(it.hasNext()) { 
					FileItem fileItem = (FileItem)it.next(); 
					if ((fileItem != null)&&!Utils.stringIsNullOrEmpty(fileItem.getFieldName())) { 
						// The shown callers always pass "UTF-8", so field values are read in that
						// charset.
						if(Utils.stringIsNullOrEmpty(code))
							paramValues.put(fileItem.getFieldName(), DES.getSecretSource(fileItem.getString()));
						else
							paramValues.put(fileItem.getFieldName(), DES.getSecretSource(fileItem.getString(code)));
					} 
				} 
				
				req.setAttribute(WebUtils.RequestAttributeFileItemStr, fileItems);
			}
			// The "param" header holds pairs like "a=1&b=x%3Dy". Each pair splits at its first
			// "=", and both sides are URL-decoded, giving a="1" and b="x=y". Pairs without "=" or
			// with empty values are skipped. Header entries are stored after the form fields, so a
			// header value replaces a form field of the same name.
			String param = req.getHeader(WebUtils.RequestAttributeHeadParamStr);
			if(!Utils.stringIsNullOrEmpty(param)){
				String lines[] = param.split("&");
				if(lines!=null&&lines.length>0){
					for(String item:lines){
						if(!Utils.stringIsNullOrEmpty(item)){
						    int index=item.indexOf("=");  
						    // 跳过不含"="的项
						    if(index<0)
						    	continue;
							String v[] = {item.substring(0, index),item.substring(index+"=".length(),item.length())};
							if(!Utils.stringIsNullOrEmpty(v[1])){
								paramValues.put(URLDecoder.decode(v[0],"UTF-8"), DES.getSecretSource(URLDecoder.decode(v[1],"UTF-8")));
							}
						}
					}
				}
			}
			req.setAttribute(WebUtils.RequestAttributeParamStr, paramValues);
	    }else{
	    	paramValues = (Map)req.getAttribute(WebUtils.RequestAttributeParamStr);
	    }
		// A null name, as getFileItems passes, only fills the cache.
		if(Utils.stringIsNullOrEmpty(name))
			return null;
		return (String)paramValues.get(name);
	    }catch(Exception ex){
	    	logger.error(ex);
	    	return null;
	    }
	}
	/**
	 * Returns null for non-multipart requests and when parsing failed.
	 */
	public static List<FileItem> getFileItems(HttpServletRequest req){
		WebUtils.getRequestParameter(req,"UTF-8",null);
		Object obj = req.getAttribute(WebUtils.RequestAttributeFileItemStr);
		if(obj!=null)
			return (List<FileItem>) obj;
		return null;
	}

    public static long getLong(HttpServletRequest req, String paramName,
	    long defaultValue) {
	return Utils.toLong(getString(req, paramName, null), defaultValue);
    }

    public static void getStaticHtml(HttpServletRequest req,
	    HttpServletResponse resp, String file) throws IOException {
	resp.setContentType("text/html; charset=UTF-8");
	// A missing resource leaves r null and length 0, so the loop ends after one pass with only the
	// content type set. Otherwise the resource is copied in 32 KB chunks until read returns -1.
	InputStream r = req.getServletContext().getResourceAsStream(file);
	int length = 0;
	byte[] bs = new byte[32768];
	do {
	    if (r != null) {
		length = r.read(bs);
		if (length > 0)
		    resp.getOutputStream().write(bs, 0, length);
	    }
	} while (length > 0);
    }

    public static void setAccessLog(HttpServletRequest req, String name,
	    String value) {
	Object o = req.getAttribute("RESP_LOG");
	Map m = null;
	// A missing or non-Map "RESP_LOG" attribute is replaced by a new map. Repeating a name
	// overwrites its earlier value.
	if (o != null && o instanceof Map)
	    m = (Map) o;
	else {
	    m = new HashMap();
	    req.setAttribute("RESP_LOG", m);
	}
	m.put(name, value);
    }

    public static void main(String[] args) {
    }
}
