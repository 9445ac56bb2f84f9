// Stand-in for the billing SDK (com.teltavik): reads tables and fields of a table answer.
package com.teltavik.wostore.tabledata;

public class DataUtil {
	public static WoTableData getTableData(DataAdapter adapter, String name) {
		return adapter.tables.get(name);
	}

	public static String getString(WoRowData row, String key) {
		return row.values.get(key);
	}

	public static int getInt(WoRowData row, String key) {
		return Integer.parseInt(row.values.get(key).trim());
	}
}
