// Stand-in for the process engine's XML helper: a DOM document with named child elements holding text.
package filenet.vw.base;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class VWXMLWrapper {
	private final Document doc;

	public VWXMLWrapper(String xml) throws Exception {
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	public VWXMLWrapper(String root, String namespace) throws Exception {
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElementNS(namespace, root));
	}

	public Node getRootNode() { return doc.getDocumentElement(); }

	private static Node child(Node parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (name.equals(n.getNodeName())) return n;
		return null;
	}

	/** The text of the parent's first child element of that name, null when there is none. */
	public static String getNodeValue(Node parent, String name) {
		Node n = child(parent, name);
		return n == null ? null : n.getTextContent();
	}

	public void setNodeValue(Node parent, String name, String value) {
		Node n = child(parent, name);
		if (n == null) createNodeNamed(parent, name, value);
		else n.setTextContent(value);
	}

	/** Appends a child element, holding the value as text unless it is null. */
	public Node createNodeNamed(Node parent, String name, String value) {
		Node n = parent.appendChild(doc.createElement(name));
		if (value != null) n.setTextContent(value);
		return n;
	}

	public String toString() {
		try {
			StringWriter w = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(w));
			return w.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
