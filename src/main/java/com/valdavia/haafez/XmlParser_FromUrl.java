package com.valdavia.haafez;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the XML documents of the message server.
 */
public class XmlParser_FromUrl {

	public Document getDomElement_URL(URL url) throws Exception {
		InputStream in = url.openStream();
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}

	/** The text of the element's first child of that name, or "" when it has none. */
	public String getValue(Element item, String name) {
		NodeList nodes = item.getElementsByTagName(name);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
	}
}
