// Stand-in for the billing SDK (com.teltavik): one named table of a table answer.
package com.teltavik.wostore.tabledata;

import java.util.Vector;

public class WoTableData {
	public final Vector<WoRowData> rows = new Vector<WoRowData>();
}
