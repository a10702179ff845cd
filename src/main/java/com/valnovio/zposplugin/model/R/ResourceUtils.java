/*
 * Maps string names to text from XML embedded as bytes in StringResources, parsed into a static
 * map on first lookup; unknown names, or a failed load, yield an empty string.
 */
package com.valnovio.zposplugin.model.R;

import android.content.Context;

import com.valnovio.zposplugin.model.BrivoFen;
import com.valnovio.zposplugin.model.strings.StringResources;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResourceUtils {
	private static HashMap stringMap;

	public static String getStringByName(String name) {
		if (stringMap == null) {
			BrivoFen.getInstance();
			loadStrings(BrivoFen.context, Long.valueOf(0L));
		}
		String str = null;
		if (stringMap != null) {
			str = (String) stringMap.get(name);
		}
		if (str == null) {
			str = "";
		}
		return str;
	}

	// Parses the embedded <string name="...">text</string> XML into stringMap.
	private static void loadStrings(Context context, Long id) {
		try {
			stringMap = new HashMap();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			ByteArrayInputStream input = new ByteArrayInputStream(StringResources.xmlBytes);
			parser.setInput(input, "utf-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
					// Reads the first attribute by position, so each string element's name
					// attribute must be listed first.
					String name = parser.getAttributeValue(0);
					String text = null;
					// An empty or self-closing element stores null text, which getStringByName
					// later turns into an empty string.
					if (parser.next() == XmlPullParser.TEXT) {
						text = parser.getText();
					}
					stringMap.put(name, text);
				}
			}
			input.close();
		} catch (Throwable e) {
			e.printStackTrace();
			// Discarding the partly filled map makes the next getStringByName call reparse from
			// scratch.
			stringMap = null;
		}
	}
}
