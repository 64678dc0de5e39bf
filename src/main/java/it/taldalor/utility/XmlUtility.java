/*
 * Helpers that parse an XML string into a DOM and read the text of a named element.
 */
package it.taldalor.utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlUtility {
	
	private static final String TAG = "XmlUtility";

	public static Element getRootElement(String xmlString) throws IOException, SAXException, ParserConfigurationException {
		
		// parse
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder      db = dbf.newDocumentBuilder();
		
		// The string is encoded as UTF-8 bytes before parsing; malformed XML raises SAXException.
		InputStream stream = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
		
		Document doc = db.parse(stream);
		return doc.getDocumentElement();
	}

	public static String getNodeString(Element root, String element_name) {
		String result = "";
		
		// Searches descendants at any depth and uses only the first match in document order; an
		// absent tag yields an empty string, never null.
		NodeList nodeList = root.getElementsByTagName(element_name);
		
		if(nodeList != null && nodeList.getLength() > 0) {
			result = nodeList.item(0).getTextContent();			
		}
		
		return result;
	}
}
