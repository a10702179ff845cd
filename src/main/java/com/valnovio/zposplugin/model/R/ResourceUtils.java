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

	public static String getStringByName(String paramString) {
		// A failed load leaves stringMap null, so the next lookup tries loading again.
		if (stringMap == null) {
			BrivoFen.getInstance();
			loadStrings(BrivoFen.context, Long.valueOf(0L));
		}
		String str = null;
		if (stringMap != null) {
			str = (String) stringMap.get(paramString);
		}
		// Unknown names and string elements without text both come back as an empty string.
		if (str == null) {
			str = "";
		}
		return str;
	}

	// Parses the embedded <string name="...">text</string> XML into stringMap.
	private static void loadStrings(Context paramContext, Long paramLong) {
		try {
			stringMap = new HashMap();
			XmlPullParserFactory localXmlPullParserFactory = XmlPullParserFactory.newInstance();
			localXmlPullParserFactory.setNamespaceAware(true);
			XmlPullParser localXmlPullParser = localXmlPullParserFactory.newPullParser();
			ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(StringResources.xmlBytes);
			localXmlPullParser.setInput(localByteArrayInputStream, "utf-8");
			// In XmlPullParser, event 1 is END_DOCUMENT, 2 START_TAG and 4 TEXT.
			for (int i = localXmlPullParser.getEventType(); i != 1; i = localXmlPullParser.next()) {
				if (i == 2 && "string".equals(localXmlPullParser.getName())) {
					// The first attribute is taken as the key, so name must come first.
					String str3 = localXmlPullParser.getAttributeValue(0);
					String str2 = null;
					if (localXmlPullParser.next() == 4) {
						str2 = localXmlPullParser.getText();
					}
					stringMap.put(str3, str2);
				}
			}
			localByteArrayInputStream.close();
		} catch (Throwable e) {
			e.printStackTrace();
			stringMap = null;
		}
	}
}
