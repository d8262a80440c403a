/*
 * A CharsetProvider that resolves the name UTF_8, in any letter case, to the JDK's UTF-8 and gives
 * null for every other name, which leaves those names to the other providers; it lists no charsets
 * of its own.
 */
package es.fenvonex.shadows;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

/**
 * Android (ICU) finds a charset by its name regardless of '-' and '_', the JDK does not: the SDK's
 * campaign log encodes with Xml.Encoding.UTF_8.toString(), "UTF_8", which a device reads as UTF-8.
 */
public class AndroidCharsetNames extends CharsetProvider {

	@Override
	public Charset charsetForName(String name) {
		return name.equalsIgnoreCase("UTF_8") ? StandardCharsets.UTF_8 : null;
	}

	@Override
	public Iterator<Charset> charsets() {
		return Collections.emptyIterator();
	}
}
