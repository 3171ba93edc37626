// Stand-in for com.ibm.team.json.JSONArray of the workbench's JSON library (not served): a JSON
// array as a list, filled by JSONObject.parse. Written from its callers (023_driver's ChromeBrowser).
package com.ibm.team.json;

import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> {

	/** JSON text, indented when asked (024's IbmJsonProvider). */
	public String toString(boolean indent) {
		return JSONObject.write(this, indent);
	}
}
