// Stand-in for the billing SDK (com.teltavik): fills a bean's String fields from the XML tags of the same names (case ignored).
package com.teltavik.xmlParser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;

public class XMLUtil {
	/** Returns the filled bean, or null when the stream is missing or not XML. */
	public static Object parserXml(Class<?> type, InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			Object bean = type.getDeclaredConstructor().newInstance();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			String tag = null;
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e == XmlPullParser.START_TAG) {
					tag = parser.getName();
				} else if (e == XmlPullParser.TEXT && tag != null) {
					for (Field f : type.getDeclaredFields()) {
						if (f.getName().equalsIgnoreCase(tag) && f.getType() == String.class) {
							f.setAccessible(true);
							f.set(bean, parser.getText().trim());
						}
					}
				} else if (e == XmlPullParser.END_TAG) {
					tag = null;
				}
			}
			return bean;
		} catch (Exception e) {
			return null;
		}
	}
}
