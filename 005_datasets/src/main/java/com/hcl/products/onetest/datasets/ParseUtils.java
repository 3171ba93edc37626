package com.hcl.products.onetest.datasets;

import java.util.List;

/**
 * Parses a csv file and handles the escaping of the csv format
 *
 */
public class ParseUtils {
	private static final String defaultColHdr = "Column";
	
	/**
	 * parses the header string of a csv file
	 * @param readLine
	 * @param md
	 * @param SEPERATOR
	 */
	public static void parseHeaders(String readLine, DataSetMetadata md, char SEPERATOR) {
		md.getColHdrs().clear();
		md.getColHdrsIndexed().clear();
		parseString(readLine, md.getColHdrs(), SEPERATOR);
		int i = 0;
		// Empty headers get a generated name from their 1-based position, so the third column when
		// blank becomes Column3.
		for (String hdr : md.getColHdrs()){
			if (hdr.isEmpty()) {
				md.getColHdrsIndexed().put(defaultColHdr + Integer.toString(i+1), i++);
			} else {
				md.getColHdrsIndexed().put(hdr, i++);
			}
		}
		
	}
	
	/**
	 * parses a string which represents a csv row and adds its values (columns) to the given list
	 * @param readLine
	 * @param values
	 * @param SEPERATOR
	 */
	public static void parseString(String readLine, List<String> values, char SEPERATOR) {
		// Values start at index 0; offset is the end of the current value and prevOffset the start
		// of the next one.
		int offset = 0;
		int prevOffset = 0;
		// An empty line still yields exactly one empty value, so a row always has at least one
		// column.
		if (readLine.isEmpty()) {
			values.add("");
			return;
		}
		while (offset != -1 && prevOffset < readLine.length()) {
			StringBuilder value = null;
			// A value that opens with a quote runs to its closing quote, and separators inside it
			// are kept as text.
			if (readLine.charAt(prevOffset) == '"') {
				value = new StringBuilder();
				boolean done = false;
				offset = prevOffset + 1;
				while (!done && offset < readLine.length()) {
					char c = readLine.charAt(offset++);
					switch(c) {
					case '"':
						// Two quotes in a row inside a quoted value stand for one literal quote:
						// "a""b" gives a"b.
						if (offset < readLine.length() && readLine.charAt(offset) == '"') {
							value.append(c);
							offset++;
						} else {
							done = true;
						}
						break;
					default:
						value.append(c);
					}
	
				}
			}
			else {
				offset = readLine.indexOf(SEPERATOR, prevOffset);
			}
			
			if (value != null) {
				values.add(value.toString());
			} else if (offset != -1 && offset < readLine.length()){
				values.add(readLine.substring(prevOffset, offset));
			} else {
				values.add(readLine.substring(prevOffset));
			}
			// A trailing separator adds one empty value: "a,b," gives three values, the last
			// empty.
			if (offset == readLine.length() - 1 && readLine.charAt(offset) == SEPERATOR) {
				values.add("");
			}
			prevOffset = offset + 1;
		}
	}
	
	/**
	 * creates a string based on a list of string values
	 * @param values
	 * @param SEPERATOR
	 */
	public static String createString(List<String> values, char SEPERATOR) {
		StringBuilder newRow = new StringBuilder();
		boolean first = true;
		boolean needQuoted = false;
		for (String value : values) {
			needQuoted = false;
			// Remember where this value begins so the opening quote can go in front of it once we
			// know it needs one.
			int index = newRow.length();
			if (!first) {
				newRow.append(SEPERATOR);
			}		
			for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                switch (c) {
                    case '"':
                        newRow.append("\"\"");
                        needQuoted = true;
                        break;
                    case ',':
                    case '\r':
                    case '\n':
                        newRow.append(c);
                        needQuoted = true;
                        break;
                    default:
                    	if (c == SEPERATOR) {
                    		needQuoted = true;
                    	}
                    	newRow.append(c);                            
                }
			}
			
			if (needQuoted) {
				// The leading quote goes after the separator, so the slot shifts by one for every
				// value but the first.
				newRow.insert((first ? index : index + 1), '"');
				newRow.append('"');
			}
			first = false;
		}
		return newRow.toString();
	}
}
