// Stand-in for the process engine API's XML value: the text, its root element and that element's namespace.
package filenet.vw.api;

import java.io.Serializable;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class VWXMLData implements Serializable {
	private String xml;

	public String getXML() { return xml; }
	public void setXML(String xml) { this.xml = xml; }
	public String getElementName() { return root() == null ? null : root().getLocalName(); }
	public String getSchemaName() { return root() == null ? null : root().getNamespaceURI(); }

	private Element root() {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}
}
