// Stand-in for the billing SDK (com.teltavik): one row of a table answer: field name to text.
package com.teltavik.wostore.tabledata;

import java.util.HashMap;
import java.util.Map;

public class WoRowData {
	final Map<String, String> values = new HashMap<String, String>();
}
