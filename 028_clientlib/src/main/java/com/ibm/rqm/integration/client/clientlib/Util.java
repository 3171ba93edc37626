package com.ibm.rqm.integration.client.clientlib;

import java.nio.charset.Charset;

public class Util {

	/**
	 * @return the name of the JVM's default charset
	 */
	public static String getDefaultCharSetName() {
		return Charset.defaultCharset().name();
	}

	/**
	 * @return the text with the five XML special characters replaced by their entities, or null for null
	 */
	public static String escapeXML(String text) {
		if (text == null) {
			return null;
		}
		// Sized to the input, which is exact when no character needs escaping.
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			// Each char is handled alone, and every other character passes unchanged: "a<b"
			// becomes "a&lt;b".
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
