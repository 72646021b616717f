package com.elvomex.l30band.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 对象转JSON，按Java Bean的规则：属性来自公有getter（getXxx/isXxx）和公有字段，
 * 名称取getter去掉前缀后把开头的大写字母变小写（getUserId → "userId"，getQQ → "qq"），
 * null值也输出。只有setter的属性不输出。
 */
public class JacksonUtils {

	private static JacksonUtils instance;

	private Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	public static synchronized JacksonUtils shareJacksonUtils() {
		if (instance == null) {
			instance = new JacksonUtils();
		}
		return instance;
	}

	/**
	 * @return JSON文本，失败返回null
	 */
	public String parseObj2Json(Object obj) {
		try {
			return gson.toJson(toJson(obj));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private JsonElement toJson(Object value) throws Exception {
		if (value == null) {
			return JsonNull.INSTANCE;
		} else if (value instanceof Number) {
			return new JsonPrimitive((Number) value);
		} else if (value instanceof Boolean) {
			return new JsonPrimitive((Boolean) value);
		} else if (value instanceof CharSequence || value instanceof Character || value instanceof Enum) {
			return new JsonPrimitive(value.toString());
		} else if (value instanceof Map) {
			JsonObject object = new JsonObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				object.add(String.valueOf(entry.getKey()), toJson(entry.getValue()));
			}
			return object;
		} else if (value instanceof Collection || value.getClass().isArray()) {
			JsonArray array = new JsonArray();
			if (value instanceof Collection) {
				for (Object item : (Collection<?>) value) {
					array.add(toJson(item));
				}
			} else {
				for (int i = 0; i < Array.getLength(value); i++) {
					array.add(toJson(Array.get(value, i)));
				}
			}
			return array;
		}
		JsonObject object = new JsonObject();
		for (Map.Entry<String, Object> property : properties(value).entrySet()) {
			object.add(property.getKey(), toJson(property.getValue()));
		}
		return object;
	}

	/**
	 * Bean properties in field declaration order (superclass first), then the getters that have
	 * no field of the same name, by name.
	 */
	private Map<String, Object> properties(Object bean) throws Exception {
		Map<String, Object> getters = new TreeMap<String, Object>();
		for (Method method : bean.getClass().getMethods()) {
			String name = propertyName(method);
			if (name != null) {
				method.setAccessible(true);
				getters.put(name, method.invoke(bean));
			}
		}
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			fields.addAll(0, Arrays.asList(c.getDeclaredFields()));
		}
		Map<String, Object> properties = new LinkedHashMap<String, Object>();
		for (Field field : fields) {
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
				continue;
			}
			if (getters.containsKey(field.getName())) {
				properties.put(field.getName(), getters.remove(field.getName()));
			} else if (Modifier.isPublic(modifiers)) {
				field.setAccessible(true);
				properties.put(field.getName(), field.get(bean));
			}
		}
		properties.putAll(getters);
		return properties;
	}

	/**
	 * The property a public getter reads, or null for any other method.
	 */
	private static String propertyName(Method method) {
		if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
				|| method.getReturnType() == void.class || method.getDeclaringClass() == Object.class) {
			return null;
		}
		String name = method.getName();
		String base;
		if (name.startsWith("get") && name.length() > 3) {
			base = name.substring(3);
		} else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
			base = name.substring(2);
		} else {
			return null;
		}
		// Leading upper-case letters become lower case: "UserId" -> "userId", "QQ" -> "qq".
		StringBuilder sb = new StringBuilder(base);
		for (int i = 0; i < sb.length() && Character.isUpperCase(sb.charAt(i)); i++) {
			sb.setCharAt(i, Character.toLowerCase(sb.charAt(i)));
		}
		return sb.toString();
	}
}
