/*
 * A Robolectric shadow that replaces the static Xml.parse(String, ContentHandler) with a
 * namespace-aware SAX parse by the JDK, which sends every event of the string to the given
 * handler.
 */
package es.fenvonex.shadows;

import android.util.Xml;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Robolectric has no native Expat behind Xml.parse (the SDK parses its advertising configuration
 * with it): the JDK's SAX parser does the same work, namespace-aware as Expat is.
 */
@Implements(Xml.class)
public class JdkXmlParse {

	@Implementation
	protected static void parse(String xml, ContentHandler contentHandler) throws Exception {
		// newDefaultInstance, available from Java 9, takes the JDK's built-in parser and ignores
		// any factory named on the class path.
		SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(contentHandler);
		reader.parse(new InputSource(new StringReader(xml)));
	}
}
