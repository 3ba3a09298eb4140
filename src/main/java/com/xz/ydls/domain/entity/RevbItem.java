/*
 * Describes one selectable item with an id, name, description, image names and sample audio, built
 * either from a JSON object or from an XML resource list. parse walks the XML pull events in order
 * and creates an item at each <item> start tag. It fills that item's fields from the child tags
 * that follow, until the </list> end tag or the end of the document.
 */
package com.xz.ydls.domain.entity;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.alibaba.fastjson.JSONObject;
import com.xz.base.util.XmlResourceParserHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RevbItem implements Serializable {

	private static final long serialVersionUID = 8360219027313109685L;
	
	public int id;
	public String name;
	public String picname;
	public String desc;
	public String bimg;
	public String simg;
	public String sampleaudio;
	/**
	 * Selection flag for the UI; neither the JSON constructor nor parse sets it.
	 */
	public boolean mSelect = false;

	/**
	 * Only keys that are present are copied, so absent ones stay null and id stays 0. id must
	 * parse as an integer, or Integer.parseInt throws NumberFormatException. picname is never read
	 * from JSON.
	 */
	public RevbItem(JSONObject jo) {
		
		if(jo.containsKey("id")){
			id = Integer.parseInt(jo.getString("id"));
		}
		if(jo.containsKey("name")){
			name = jo.getString("name");
		}
		if(jo.containsKey("desc")){
			desc = jo.getString("desc");
		}
		if(jo.containsKey("bimg")){
			bimg = jo.getString("bimg");
		}
		if(jo.containsKey("simg")){
			simg = jo.getString("simg");
		}
		if(jo.containsKey("sampleaudio")){
			sampleaudio = jo.getString("sampleaudio");
		}
	}
	
	public RevbItem() {}

	public static List<RevbItem> parse(int xmlid, Context context)
			throws XmlPullParserException, IOException {
		List<RevbItem> items = new ArrayList<RevbItem>();
		RevbItem item = null;
		String value = null;

		XmlResourceParser xml = context.getResources().getXml(xmlid);
		try {
			int eventType = xml.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				final String tagName = xml.getName();

				if (eventType == XmlPullParser.START_TAG) {
					if ("item".equalsIgnoreCase(tagName)) {
						// The item is added to the list as soon as it is created, so later child
						// tags modify the object already in the list. Child tags must follow an
						// <item> tag because they write into the current item.
						item = new RevbItem();
						items.add(item);
					} else if ("name".equalsIgnoreCase(tagName)) {
						value = XmlResourceParserHelper.getTextValue(xml, tagName);

						item.name = value;
					} else if ("id".equalsIgnoreCase(tagName)) {
						value = XmlResourceParserHelper.getTextValue(xml, tagName);
					
						// A non-numeric id text throws NumberFormatException out of parse; the
						// finally block still closes the parser.
						item.id = Integer.parseInt(value);
					} else if ("picname".equalsIgnoreCase(tagName)) {
						value = XmlResourceParserHelper.getTextValue(xml, tagName);

						item.picname = value;
					} else if ("desc".equalsIgnoreCase(tagName)) {
						value = XmlResourceParserHelper.getTextValue(xml, tagName);

						item.desc = value;
					} else if ("bimg".equalsIgnoreCase(tagName)) {
						value = XmlResourceParserHelper.getTextValue(xml, tagName);

						item.bimg = value;
					} else if ("simg".equalsIgnoreCase(tagName)) {
						value = XmlResourceParserHelper.getTextValue(xml, tagName);

						item.simg = value;
					} else if ("sampleaudio".equalsIgnoreCase(tagName)) {
						value = XmlResourceParserHelper.getTextValue(xml, tagName);

						item.sampleaudio= value;
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// Parsing stops at the first </list>, so anything after it in the resource is
					// ignored.
					if ("list".equalsIgnoreCase(tagName)) {
						break;
					}
				}

				eventType = xml.next();
			}
		} finally {
			// Closing frees the parser's native resource block on every exit.
			xml.close();
		}

		return items;
	}
}
