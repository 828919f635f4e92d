/*
 * Turns an XML document into nested maps of strings. Both entry points parse the stream with DOM
 * and pass each child of the document element to processNode, which walks the tree recursively and
 * stores text, CDATA and empty leaf elements. Without a root name, addLeafValue files each leaf
 * under its parent element's name in one map. With a root name, leaves below an element of that
 * name go through putNestedValue, which rebuilds the ancestor chain as nested maps. A repeated
 * name turns the affected entry into a list of maps, and a failed parse gives an empty map.
 */
package com.caldetec.android.sportshappy.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 功能描述：解析XML转化为Map<br>
 */
public class XmlMapParser {
	/**
	 * TEXT and CDATA read the value of the single child node; EMPTY stores the four-letter string
	 * "null", not a Java null.
	 */
	public static final int MODE_TEXT = 0;
	public static final int MODE_EMPTY = 1;
	public static final int MODE_CDATA = 2;

	public static Map<String, Object> parseXml(InputStream inputStream) {
		HashMap<String, Object> map = new HashMap<String, Object>();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// 不解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// If the parser rejects these features it keeps its defaults and parsing continues.
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// 当前解析器不支持该特性
		}
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}

		Document document = null;
		try {
			document = builder.parse(inputStream);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (document == null) { // 解析失败，返回空Map
			return map;
		}

		Element rootElement = document.getDocumentElement();
		// Only element children matter; text between them, such as indentation, is skipped by
		// processNode.
		NodeList nodeList = rootElement.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			processNode(node, map, null);
		}

		try {
			// The stream is closed here after a successful parse, while parseXmlFromRoot leaves
			// closing to the caller.
			inputStream.close();
		} catch (Exception e) {

		}
		return map;
	}

	/**
	 * Same parsing as parseXml, but leaves with an ancestor named root are stored nested under
	 * that name.
	 */
	public static Map<String, Object> parseXmlFromRoot(InputStream inputStream,
                                                       String root) {
		HashMap<String, Object> map = new HashMap<String, Object>();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// 不解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// 当前解析器不支持该特性
		}
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}

		Document document = null;
		try {
			document = builder.parse(inputStream);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (document == null) { // 解析失败，返回空Map
			return map;
		}

		Element rootElement = document.getDocumentElement();
		NodeList nodeList = rootElement.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			processNode(node, map, root);
		}
		return map;
	}

	/**
	 * 功能描述：处理节点<br>
	 * 
	 * @param node
	 *            待处理的节点
	 * @param map
	 *            存储数据的map
	 * @param root
	 *            根节点名称，为null时不按层级存储
	 */
	@SuppressWarnings("unchecked")
	private static void processNode(Node node, Map<String, Object> map,
                                    String root) {
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			// An element counts as a leaf only with exactly one child. Whitespace-only text
			// counts, so an element holding a single space stores " ". An element with child
			// elements plus indentation has several children and is walked instead.
			Element element = (Element) node;

			// 如果当前节点有名为根节点的祖先节点
			if (hasAncestorNamed(element, root)) {
				// 正常情况下："abc";
				if (element.getChildNodes().getLength() == 1
						&& element.getChildNodes().item(0).getNodeType() == Node.TEXT_NODE) {
					putNestedValue(element, map, MODE_TEXT, root);
				}
				// 空字符串
				else if (element.getChildNodes().getLength() == 0) {
					putNestedValue(element, map, MODE_EMPTY, root);
				}
				// CDATA
				else if (element.getChildNodes().getLength() == 1
						&& element.getChildNodes().item(0).getNodeType() == Node.CDATA_SECTION_NODE) {
					putNestedValue(element, map, MODE_CDATA, root);
				}

				// 处理其子节点
				for (int i = 0; i < element.getChildNodes().getLength(); i++) {
					// Runs for leaves too; their single text or CDATA child is not an element, so
					// the recursive call returns at once.
					processNode(element.getChildNodes().item(i), map, root);
				}
			}

			// 如果当前节点没有名为根节点的祖先节点
			else {
				// 正常情况下："abc";
				if (element.getChildNodes().getLength() == 1
						&& element.getChildNodes().item(0).getNodeType() == Node.TEXT_NODE) {
					addLeafValue(element, map, MODE_TEXT);
				}
				// 空字符串
				else if (element.getChildNodes().getLength() == 0) {
					addLeafValue(element, map, MODE_EMPTY);
				}
				// CDATA
				else if (element.getChildNodes().getLength() == 1
						&& element.getChildNodes().item(0).getNodeType() == Node.CDATA_SECTION_NODE) {
					addLeafValue(element, map, MODE_CDATA);
				}

				else {
					// 处理其子节点
					processChildren(element, map, root);
				}
			}

		}
	}

	/**
	 * 功能描述：判断是不是有是根节点的祖先节点<br>
	 */
	private static boolean hasAncestorNamed(Element element, String root) {
		Node p = element.getParentNode();
		if (root != null) {
			// Walks up to the document node, whose parent is null. A null root never matches, so
			// parseXml always takes the flat path.
			while (p != null) {
				if (!p.getNodeName().equals(root)) {
					p = p.getParentNode();
				} else {
					return true;
				}
			}

			return false;
		} else {
			return false;
		}
	}

	/**
	 * 功能描述：判断节点类型，区分对待<br>
	 */
	@SuppressWarnings("unchecked")
	private static void addLeafValue(Element element,
                                     Map<String, Object> map, int mode) {
		Node p = element.getParentNode();
		// Leaves are keyed only by their parent's name, so parents with the same name at different
		// depths share one entry. For resources holding project with text a, the map gets
		// resources -> {project: a}.
		String parent = p.getNodeName();

		String value = null;
		switch (mode) {
		case MODE_TEXT:
		case MODE_CDATA:
			value = element.getChildNodes().item(0).getNodeValue();
			break;
		case MODE_EMPTY:
			value = "null";
			break;
		}

		// 父节点已创建过Map
		if (map.get(parent) != null) {
			if (map.get(parent) instanceof List) {
				List<Map<String, Object>> list = (List<Map<String, Object>>) map
						.get(parent);
				Map<String, Object> m = list.get(list.size() - 1);
				if (m.containsKey(element.getNodeName())) {
					list.add(createSingleMap(
							new String[] { element.getNodeName() },
							new String[] { value }));
				} else {
					m.put(element.getNodeName(), value);
				}
			}
			if (map.get(parent) instanceof Map) //
			{
				Map<String, Object> m = (Map<String, Object>) map.get(parent);
				if (m.containsKey(element.getNodeName())) {
					map.remove(parent);
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					list.add(m);
					list.add(createSingleMap(
							new String[] { element.getNodeName() },
							new String[] { value }));
					map.put(parent, list);
				} else {
					m.put(element.getNodeName(), value);
				}
			}
		} else
		// 父节点未创建过Map
		{
			map.put(parent, createSingleMap(
					new String[] { element.getNodeName() },
					new String[] { value }));
		}
	}

	/**
	 * 功能描述：按祖先节点层级存储节点值<br>
	 */
	@SuppressWarnings("unchecked")
	private static void putNestedValue(Element element,
                                       Map<String, Object> map, int mode, String root) {
		String value = null;
		switch (mode) {
		case MODE_TEXT:
		case MODE_CDATA:
			value = element.getChildNodes().item(0).getNodeValue();
			break;
		case MODE_EMPTY:
			value = "null";
			break;
		}

		// ancestors runs from the parent up to and including root. The loop starts at root and
		// descends, creating missing levels and stepping into the last map of any list.
		String[] ancestors = getAncestorNames(element, root);
		Map<String, Object> m = map;
		for (int i = ancestors.length - 1; i >= 0; i--) {
			if (m.get(ancestors[i]) == null) {
				// 不存在则创建该层的Map
				m.put(ancestors[i], new HashMap<String, Object>());
			}
			Object entry = m.get(ancestors[i]);
			if (entry instanceof List) {
				List<Map<String, Object>> entries = (List<Map<String, Object>>) entry;
				entry = entries.get(entries.size() - 1);
			}
			m = (Map<String, Object>) entry;
		}

		// A taken name starts a new record: a fresh chain of maps below root is built and added
		// next to the old one. With root data holding two u elements whose n values are a and b,
		// the second n gives data -> [{u: {n: a}}, {u: {n: b}}].
		if (m.containsKey(element.getNodeName())) {
			Map<String, Object> m2 = new HashMap<String, Object>();
			Map<String, Object> level = m2;
			for (int i = ancestors.length - 2; i >= 0; i--) {
				Map<String, Object> next = new HashMap<String, Object>();
				level.put(ancestors[i], next);
				level = next;
			}
			level.put(element.getNodeName(), value);

			Object o = map.get(root);
			if (o instanceof Map) {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				list.add((Map<String, Object>) o);
				list.add(m2);
				map.remove(root);
				map.put(root, list);
			}

			if (o instanceof List) {
				((List<Map<String, Object>>) o).add(m2);
			}
		} else {
			m.put(element.getNodeName(), value);
		}
	}

	/**
	 * 功能描述：获取父节点名称<br>
	 */
	private static String[] getAncestorNames(Element element, String root) {
		java.util.List<String> list = new ArrayList<String>();
		Node p = element.getParentNode();
		String parentName = p.getNodeName();
		// Stops at the nearest ancestor named root. Callers reach here only after hasAncestorNamed
		// found one, so the walk ends before passing the document node.
		while (!parentName.equals(root)) {
			list.add(parentName);
			p = p.getParentNode();
			parentName = p.getNodeName();
		}
		list.add(root);
		return list.toArray(new String[0]);
	}

	/**
	 * 功能描述：处理子节点<br>
	 */
	private static void processChildren(Element element,
                                        Map<String, Object> map, String root) {
		for (int i = 0; i < element.getChildNodes().getLength(); i++) {
			Node n = element.getChildNodes().item(i);
			processNode(n, map, root);
		}
	}

	/**
	 * 功能描述：创建单层Map<br>
	 */
	private static Map<String, Object> createSingleMap(String[] names,
			String values[]) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < names.length; i++) {
			map.put(names[i], values[i]);
		}
		return map;
	}
}
