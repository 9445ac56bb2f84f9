// Stand-in for the billing SDK (com.teltavik): a table answer read from XML: <tables><NAME><row><field>text</field>...</row>...</NAME>...</tables>.
package com.teltavik.wostore.tabledata;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class DataAdapter {
	final Map<String, WoTableData> tables = new HashMap<String, WoTableData>();

	/** Returns the tables read, or null when the stream is not XML. */
	public static DataAdapter parse(InputStream in) {
		try {
			DataAdapter adapter = new DataAdapter();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			WoTableData table = null;
			WoRowData row = null;
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getDepth() == 2) {
					table = new WoTableData();
					adapter.tables.put(parser.getName(), table);
				} else if (parser.getDepth() == 3 && table != null) {
					row = new WoRowData();
					table.rows.add(row);
				} else if (parser.getDepth() == 4 && row != null) {
					row.values.put(parser.getName(), parser.nextText());
				}
			}
			return adapter;
		} catch (Exception e) {
			return null;
		}
	}
}
