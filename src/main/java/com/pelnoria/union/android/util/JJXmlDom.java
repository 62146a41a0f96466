/*
 * Parses an XML string into a DOM. It reads attributes, text values or tag counts from an element
 * reached by a path of lookup steps that starts at the root. getChildElement resolves each step. A
 * step that finds nothing throws, and so does an attribute step that finds more than one match, so
 * callers must handle exceptions from every public method.
 */
package com.pelnoria.union.android.util;

import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class JJXmlDom {
	private Element root = null;

	public JJXmlDom(String str) throws Exception {
		root = parseStr(str).getDocumentElement();
	}

	private String getAttribute(Element e, String n) {
		return e.getAttribute(n);
	}

	private Element getChildElement(Element e, String n, int index) throws Exception {
		Element ret;
		// getElementsByTagName searches all descendants, not only direct children, so a single
		// step can skip levels.
		NodeList nl = e.getElementsByTagName(n);
		// With exactly one match the index is ignored. With several matches, item returns null for
		// an index past the end, and the next step then fails on that null.
		if (1 == nl.getLength()) {
			ret = (Element) nl.item(0);
		} else if (1 < nl.getLength()) {
			ret = (Element) nl.item(index);
		} else if (nl.getLength() == 0) {

			throw new Exception("找不到个符合条件的子节点" + n);
		} else {
			Log.e("Exceptionkey", n);
			throw new Exception("找到多个符合条件的子节点" + n);
		}
		return ret;
	}

	/**
	 * A match needs both the tag name and an exact attribute value.
	 */
	private Element getChildElement(Element e, String n, String nk, String nv) throws Exception {
		Element ret = null;
		NodeList nl = e.getElementsByTagName(n);
		int count = 0;
		for (int i = 0; i < nl.getLength(); i++) {
			Element el = (Element) nl.item(i);
			if (el.getAttribute(nk).equals(nv)) {
				++count;
				ret = el;
			}
		}
		if (count == 0)
			 throw new Exception("找不到个符合条件的子节点！");
		else if (1 < count)
			 throw new Exception("找到多个符合条件的子节点！");

		return ret;
	}

	private Element getElement(String[][] index) throws Exception {
		/*
		 * index[i]的格式：{标签名}、{标签名, 索引} 或 {标签名, 属性名, 属性值}，逐级向下查找子节点
		 */
		Element ret = root;
		// A null or empty path returns the root itself. For example, the path
		// {{"a"},{"b","2"},{"c","id","x"}} selects the first "a", then the third "b" under it,
		// then the single "c" whose id is "x".
		if (root != null && index != null && 0 < index.length) {
			for (int i = 0; i < index.length; ++i) {
				if (index[i].length == 3)
					ret = getChildElement(ret, index[i][0], index[i][1], index[i][2]);
				else if (index[i].length == 2) {
					// Integer.valueOf throws NumberFormatException for a non-numeric index.
					ret = getChildElement(ret, index[i][0], Integer.valueOf(index[i][1]).intValue());
				} else if (index[i].length == 1) {
					ret = getChildElement(ret, index[i][0], 0);
				} else
					throw new Exception("传入的索引数据异常");
			}
		}
		return ret;
	}

	private String getValue(Element e) {
		// Returns the first child's node value, which is the text for a text node. An element with
		// no children throws NullPointerException.
		return e.getFirstChild().getNodeValue();
	}

	private Document parseStr(String str) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE声明，防止外部实体注入；解析器不支持该特性时忽略
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
		}
		DocumentBuilder db = dbf.newDocumentBuilder();
		StringReader sr = new StringReader(str);
		InputSource is = new InputSource(sr);
		return db.parse(is);
	}

	public String getAttribute(String[][] index, String n) throws Exception {
		return getAttribute(getElement(index), n);
	}

	public int getLength(String[][] index, String n) throws Exception {
		// Counts matching descendants at any depth under the addressed element.
		return getElement(index).getElementsByTagName(n).getLength();
	}

	public String getValue(String[][] index) throws Exception {
		return getValue(getElement(index));
	}
}
