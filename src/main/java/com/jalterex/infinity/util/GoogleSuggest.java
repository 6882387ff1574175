/*
 * Turns suggestion XML into a list of strings with a pull parser. Each suggestion tag's first
 * attribute value is remembered, and it is added to the list when a CompleteSuggestion end tag
 * follows. Any parse failure discards partial results and returns an empty list.
 */
package com.jalterex.infinity.util;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class GoogleSuggest{
	
	public static final String TOP_LEVEL = "toplevel";
	public static final String COMPLETE_SUGGESTION = "CompleteSuggestion";
	public static final String SUGGESTION = "suggestion";
	public static final String DATA = "data";
	
	public static ArrayList<String> getAlSuggest(StringReader sr){
		ArrayList<String> suggests = null; 
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(sr);
			int eventType = parser.getEventType();
			boolean done = false;
			String currentSuggestion = null;
			while (eventType != XmlPullParser.END_DOCUMENT && !done){
				String name = null;
				switch (eventType){
					case XmlPullParser.START_DOCUMENT:
						// The list is created at START_DOCUMENT, before any tags are read.
						suggests = new ArrayList<String> ();
						break;
					case XmlPullParser.START_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase(SUGGESTION)){
							// The value is taken by attribute position 0, not by the DATA name.
							currentSuggestion = parser.getAttributeValue(0);
						}
						break;
					case XmlPullParser.END_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase(COMPLETE_SUGGESTION) && currentSuggestion != null){
							suggests.add(currentSuggestion);
						}
						break;
					}
					eventType = parser.next();
				}
		} catch (Exception ex) {
			// On error the caller gets an empty list rather than the suggestions collected so far.
			suggests = new ArrayList<String> ();
		}
		return suggests;
	}
	



}
