/*
 * Builds the request-routing table from an XML config file. Each child of the root becomes a
 * `UrlInfo` through `AnnotationProcessor`, gets a compiled pattern that joins method and URL
 * regex, and is bound by reflection to a public method of its named class. The finished list goes
 * into the inherited `mapping` only after every entry has resolved.
 */
package cn.egame.common.servlet.url_rewrite;

import cn.egame.common.exception.ExceptionCommonBase;
import cn.egame.common.servlet.ServletHandlerBase;
import cn.egame.common.util.Utils;
import cn.egame.common.xml.annotation.AnnotationProcessor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class ServletHandler extends ServletHandlerBase {

	@SuppressWarnings("unchecked")
	public ServletHandler(String config) throws ExceptionCommonBase {
		// Entries collect here so that `mapping` is not changed when a later element fails.
		ArrayList<UrlRewriteBase> temp = new ArrayList<UrlRewriteBase>();
		SAXReader reader = new SAXReader();
		reader.setEncoding("utf-8");
		Document doc;
		try {
			// do not resolve external entities or DTDs from the config file
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			doc = reader.read(Utils.getConfigFile(config));
			List<Element> list = doc.getRootElement().elements();
			AnnotationProcessor ap = new AnnotationProcessor();
			for (Element ele : list) {
				UrlInfo item = (UrlInfo) ap.doProcess(UrlInfo.class, ele);
				if (item == null) {
					throw new ExceptionCommonBase(-9, "xml can't parse : "
							+ ele.asXML());
				}
				// The pattern text is the method, a space, then the regex; for example, `GET` with
				// `/user/\d+` compiles to `GET /user/\d+`.
				item.setPattern(Pattern.compile(item.getRequest_method() + " "
						+ item.getRequest_url_regex()));
				try {
					Class clazz = Class.forName(item.getClass_name());
					Method methods[] = clazz.getMethods();
					// `getMethods` returns public methods, inherited ones included, and the first
					// name match is used, so among overloads only one is picked.
					for (Method m : methods) {
						if (Utils.stringCompare(m.getName(),
								item.getClass_method())) {
							item.setMethod(m);
							temp.add(item);
							break;
						}
					}
					// No name matched, so the entry is rejected instead of being left with a null
					// method.
					if (item.getMethod() == null) {
						throw new ExceptionCommonBase(-9,
								"item.getClass_name() :"+item.getClass_name()+" or "+"item.getClass_method() :"+item.getClass_method()+" is error.");
					}
				} catch (ClassNotFoundException e) {
					throw new ExceptionCommonBase(-9, "can't find class-name("
							+ item.getClass_name() + ")");
				}
			}
			mapping = temp;
		} catch (Exception e) {
			// Any failure, including the `ExceptionCommonBase` thrown above, is wrapped again with
			// code -9.
			throw new ExceptionCommonBase(-9, e);
		}
	}
}
