/*
 * Resolves resource ids for library views in one of two modes chosen by isJar. When it is true,
 * ids are looked up by name at runtime in the host app's package; when false, the id passed in as
 * currentR is returned unchanged. The single-type getters all forward to getResourseIdByName with
 * a resource type name, while the two styleable getters read fields of the host's R$styleable
 * class by reflection.
 */
package com.cyrarex.kakalib.util;

import android.content.Context;
import android.content.res.Resources;

public class KakaLibResourceUtil {
	
	/**
	 * Global and mutable, and read on every lookup, so changing it switches the mode for all later
	 * calls.
	 */
	public static boolean isJar = true;
	
	public static int getIdByName(Context context, String name, int currentR) {
		return getResourseIdByName(context, "id", name, currentR);
	}

	public static int getAnimByName(Context context, String name, int currentR) {
		return getResourseIdByName(context, "anim", name, currentR);
	}

	public static int getColorByName(Context context, String name, int currentR) {
		return getResourseIdByName(context, "color", name, currentR);
	}

	public static int getLayoutIdByName(Context context, String name, int currentR) {
		return getResourseIdByName(context, "layout", name, currentR);
	}

	public static int getStyleableIdByName(Context context, String name, int currentR) {
		if (isJar) {
			try {
				return Class.forName(context.getPackageName() + ".R$styleable")
						.getField(name).getInt(null);
			} catch (Exception e) {
				e.printStackTrace();
				// Any reflection failure, such as a missing class or field, yields 0 after the
				// stack trace is printed.
				return 0;
			}
		}
		return currentR;
	}
	
	public static int getStringIdByName(Context context, String name, int currentR) {
		return getResourseIdByName(context, "string", name, currentR);
	}
	
	public static int getDrawableIdByName(Context context, String name, int currentR) {
		return getResourseIdByName(context, "drawable", name, currentR);
	}

	public static int getResourseIdByName(Context context, String className,
			String name, int currentR) {
		int id = 0;
		if (isJar) {
			Resources r = context.getResources();
			// getIdentifier returns 0 when no resource of that name and type exists, so callers
			// get 0 rather than an exception.
			id = r.getIdentifier(name, className, context.getPackageName());
		}else {
			id = currentR;
		}
		
		return id;
	}
	
	/*
	 * Jar包使用过程中，styleable无法自动生成，
	 * 故通过反射从宿主的R$styleable中按名称获取
	 * */
	
	public static int[] getStyleableArrayIdByName(Context context, String name,
			int[] currentR) {
		int[] id = null;
		if (isJar) {
			Class[] className = null;
			try {
				className = Class.forName(context.getPackageName() + ".R")
						.getClasses();
				Class desireClass = null;

				for (int i = 0; i < className.length; i++) {
					// Nested class names look like "<package>.R$styleable", so the part after the
					// first "$" is compared; the first match ends the search.
					if (className[i].getName().split("\\$")[1]
							.equals("styleable")) {
						desireClass = className[i];
						break;
					}
				}
				if (desireClass != null) {
					// The field is static, so the object passed to get is ignored; if no styleable
					// class or field is found the method returns null.
					id = (int[]) desireClass.getField(name).get(desireClass);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}

		}else {
			id = currentR;
		}
		
		return id;
	}

}
