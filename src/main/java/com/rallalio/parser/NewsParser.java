package com.rallalio.parser;

import com.rallalio.model.NewsData;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewsParser extends DefaultHandler {

	/**
	 * A fresh list is created at each startDocument, so each parse gets its own list. It is null
	 * until a parse starts.
	 */
	public List<NewsData> list = null;
	NewsData newsItem = new NewsData();
	StringBuilder builder;
	
	@Override
	public void startDocument() throws SAXException {
		list = new ArrayList<NewsData>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The buffer is reset at every element start, so each end tag reads only its innermost
		// element's text.
		builder = new StringBuilder();
		// Each item starts empty, so the channel's own title, link and description stay out of it.
		if (localName.equals("item")) {
			newsItem = new NewsData();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// "item" is matched exactly, while other names ignore case. Fields set within an item
		// stay on the pending object and carry into that item.
		if (localName.equals("item")) {
			list.add(newsItem);
			newsItem = new NewsData();
		} else if (localName.equalsIgnoreCase("title")) {
			newsItem.setTitle(builder.toString());
		} else if (localName.equalsIgnoreCase("link")) {
			newsItem.setLink(builder.toString());
		} else if (localName.equalsIgnoreCase("comments")) {
			newsItem.setComments(builder.toString());
		} else if (localName.equalsIgnoreCase("pubDate")) {
			newsItem.setPubDate(builder.toString());
		} else if (localName.equalsIgnoreCase("description")) {
			newsItem.setDescription(builder.toString());
		} else if (localName.equalsIgnoreCase("encoded")) {
			newsItem.setDescriptionEncoded(builder.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// One text node may arrive in several chunks, so the text is appended rather than
		// replaced.
		builder.append(new String(ch, start, length));
	}

}
