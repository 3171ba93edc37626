package com.ibm.rqm.integration.client.clientlib;

import java.util.ArrayList;
import java.util.List;

/**
 * Query parameters in the order they were added; a name may repeat. Values are kept as given (not
 * encoded).
 */
public class ServiceParams {

	private final List<String[]> params = new ArrayList<String[]>();

	public void addParam(String name, String value) {
		// Nothing is encoded or deduplicated here, so '&' or '=' inside a value reaches the query
		// string as is.
		params.add(new String[] { name, value });
	}

	/**
	 * @param nameEqualsValue - "name=value", split at the first '='; "name" alone has no value.
	 */
	public void addParam(String nameEqualsValue) {
		int eq = nameEqualsValue.indexOf('=');
		if (eq < 0) {
			addParam(nameEqualsValue, null);
		} else {
			// Splits at the first '=' only: "q=a=b" gives name q and value "a=b". "x=" gives an
			// empty value, while "x" gives null.
			addParam(nameEqualsValue.substring(0, eq), nameEqualsValue.substring(eq + 1));
		}
	}

	/**
	 * @return "name=value" pairs joined by '&' (a parameter without value is written as its name alone)
	 */
	public String getAsNonEncodedQueryString() {
		StringBuilder sb = new StringBuilder();
		for (String[] param : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(param[0]);
			// A null value writes the bare name. An empty value still writes "name=".
			if (param[1] != null) {
				sb.append('=').append(param[1]);
			}
		}
		return sb.toString();
	}
}
