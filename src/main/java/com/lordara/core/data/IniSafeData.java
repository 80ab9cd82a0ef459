package com.lordara.core.data;

import java.util.HashMap;

/**
 * A map of string entries. getData() is the live map, so subclasses read and fill it directly.
 */
public class IniSafeData {
	public final HashMap<String, String> data = new HashMap<String, String>();

	public HashMap<String, String> getData() {
		return data;
	}

	public String getString(String key) {
		return data.get(key);
	}

	public void setString(String key, String value) {
		data.put(key, value);
	}

	@Override
	public String toString() {
		return data.toString();
	}
}
