// Stand-in for the Taobao SDK's ReflectUtil: reads fields by name and turns a request object into a request.
package android.taobao.apirequest;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

public class ReflectUtil {

	/** Public fields that steer the request instead of being sent as data. */
	private static final List<String> CONTROL_FIELDS = Arrays.asList("API_NAME", "VERSION", "NEED_ECODE", "ORIGINALJSON");

	/** Every public instance field of obj with a value, other than the control fields, becomes a data parameter. */
	public static MTaoApiRequest convert(Object obj) {
		MTaoApiRequest request = new MTaoApiRequest();
		if (obj == null) {
			return request;
		}
		for (Field f : obj.getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers()) || CONTROL_FIELDS.contains(f.getName())) {
				continue;
			}
			Object value = getPublicFieldValueByName(f.getName(), obj);
			if (value != null) {
				request.addDataParam(f.getName(), value.toString());
			}
		}
		return request;
	}

	/** The value of a public field, static or not, or null when obj is null or has no such field. */
	public static Object getPublicFieldValueByName(String name, Object obj) {
		if (obj == null) {
			return null;
		}
		try {
			return obj.getClass().getField(name).get(obj);
		} catch (NoSuchFieldException e) {
			return null;
		} catch (IllegalAccessException e) {
			return null;
		}
	}

	/** The value of a field of any access declared by obj's class or a superclass, or null. */
	public static Object getFieldValueByName(String name, Object obj) {
		for (Class<?> c = obj == null ? null : obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(obj);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				return null;
			}
		}
		return null;
	}
}
