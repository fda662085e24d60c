package com.elletro.android.linkup.json;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reads a JSON object into a new instance of a class, setting each field whose name is a key.
 */
public class JSONInputStream {

	private String json;

	public JSONInputStream(String json) {
		this.json = json;
	}

	public <T> T readObject(Class<T> type) throws JSONParserException {
		try {
			JSONObject object = new JSONObject(json);
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			T instance = constructor.newInstance();

			for (Field field : type.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && object.has(field.getName())) {
					field.setAccessible(true);
					field.set(instance, object.getString(field.getName()));
				}
			}
			return instance;
		} catch (Exception e) {
			throw new JSONParserException("Could not read " + type.getSimpleName() + " from JSON", e);
		}
	}
}
