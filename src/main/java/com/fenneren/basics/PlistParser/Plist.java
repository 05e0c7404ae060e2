/*
 * Parses an XML property list into a flat map from the top-level dict's keys to PlistNode values,
 * each with the type named by its tag and its element text. Every structural or parser error
 * becomes an IOException, so callers handle a single exception type.
 */
package com.fenneren.basics.PlistParser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * An XML property list whose root is a dict, read by key.
 */
public class Plist {

	private HashMap<String, PlistNode> mNodes = new HashMap<String, PlistNode>();

	/**
	 * Reads the list. Throws IOException for unreadable or malformed input.
	 */
	public Plist(InputStream in) throws IOException {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// The plist DTD named in the DOCTYPE is not fetched
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// The document element is plist; only element children count, so whitespace and
			// comments between tags are skipped, and exactly one dict must remain.
			List<Element> root = children(builder.parse(in).getDocumentElement());
			if (root.size() != 1 || !root.get(0).getTagName().equals("dict"))
				throw new IOException("The root of a plist must be one dict");

			/* Pairs of key and value */
			List<Element> dict = children(root.get(0));
			// Children must alternate key and value: an odd count or a non-key in a key position
			// throws. A repeated key keeps the later value.
			for (int i = 0; i < dict.size(); i += 2) {
				if (!dict.get(i).getTagName().equals("key") || i + 1 == dict.size())
					throw new IOException("A dict must hold pairs of key and value");
				Element value = dict.get(i + 1);
				// For an array or dict value, getTextContent joins the text of all descendants, so
				// nested structure is flattened to one string.
				mNodes.put(dict.get(i).getTextContent(),
						new PlistNode(typeOf(value.getTagName()), value.getTextContent()));
			}
		}
		catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
		catch (SAXException e) {
			throw new IOException(e);
		}
	}

	/*
	 * The value under key, or null
	 */
	public PlistNode get(String key) {
		return mNodes.get(key);
	}

	private static List<Element> children(Element parent) {
		List<Element> elements = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE)
				elements.add((Element) n);
		}
		return elements;
	}

	/**
	 * An unknown tag throws, failing the whole parse rather than skipping the entry.
	 */
	private static PlistNodeType typeOf(String tag) throws IOException {
		switch (tag) {
			case "string": return PlistNodeType.String;
			case "integer": return PlistNodeType.Integer;
			case "real": return PlistNodeType.Real;
			case "true":
			case "false": return PlistNodeType.Boolean;
			case "date": return PlistNodeType.Date;
			case "data": return PlistNodeType.Data;
			case "array": return PlistNodeType.Array;
			case "dict": return PlistNodeType.Dict;
			default: throw new IOException("Unknown plist value <" + tag + ">");
		}
	}
}
