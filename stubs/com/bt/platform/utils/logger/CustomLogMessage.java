/*
 * Stand-in for the maker's logging library (not served by any registry): a message logged on a
 * channel, with headers and a body.
 */
package com.bt.platform.utils.logger;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomLogMessage {
	private final String channel;
	private final String id;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private String body;

	public CustomLogMessage(String channel, String id) {
		this.channel = channel;
		this.id = id;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	@Override
	public String toString() {
		return "[" + channel + "] id=" + id + " " + headers + " " + body;
	}
}
