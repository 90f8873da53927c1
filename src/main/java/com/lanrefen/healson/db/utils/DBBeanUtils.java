/*
 * Maps beans to SQLite rows and back by reflection. Fields marked DBFiledAnnotation become columns
 * named after the field or its alias. createValues reads them through get+Name getters into
 * ContentValues, and flattens ObjToFieldAnno fields into prefixed columns. createBean builds an
 * object with its no-argument constructor and fills it through set+Name setters, picking the
 * Cursor getter from the field's declared type. Reflection errors are printed and swallowed:
 * createValues leaves out the affected columns, and createBean returns null.
 */
package com.lanrefen.healson.db.utils;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DBBeanUtils {

	public static void createValues(ContentValues values, Object obj) {
		// Clearing first lets callers reuse one ContentValues object.
		values.clear();
		Field[] fields = obj.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			fields[i].setAccessible(true);
			if (fields[i].isAnnotationPresent(DBFiledAnnotation.class)) {
				fillData(values, obj, fields[i], "");
			} else if (fields[i].isAnnotationPresent(ObjToFieldAnno.class)) {
				ObjToFieldAnno objToFieldAnno = fields[i]
						.getAnnotation(ObjToFieldAnno.class);
				String prefix = objToFieldAnno.prefix();
				String name = fields[i].getName();
				// Getter name from field name: field "info" gives "getInfo"; boolean "isX" getters
				// are not matched.
				String methodStr = "get" + name.substring(0, 1).toUpperCase()
						+ name.substring(1);
				Class<?> clz = fields[i].getType();
				// Like the object's own fields, the nested class's declared fields are read, private
				// ones included (setAccessible below).
				Field[] subFields = clz.getDeclaredFields();
				try {
					// Only a getter declared on the object's own class is found; if it is missing
					// the whole nested group is skipped.
					Method method = obj.getClass().getDeclaredMethod(methodStr);
					Object subObject = method.invoke(obj);
					for (int j = 0; j < subFields.length; j++) {
						subFields[j].setAccessible(true);
						if (subFields[j]
								.isAnnotationPresent(DBFiledAnnotation.class)) {
							// A null sub-object writes null to each of its columns.
							fillData(values, subObject, subFields[j], prefix);
						}
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes one column. The name is prefix + (alias or field name); for example prefix "doc_" and
	 * field "name" give "doc_name".
	 */
	private static void fillData(ContentValues values, Object obj,
			Field field, String prefix) {
		try {
			String name = field.getName();
			String methodStr = "get" + name.substring(0, 1).toUpperCase()
					+ name.substring(1);
			// getDeclaredMethod finds only getters declared on the field's own class.
			Method method = field.getDeclaringClass().getDeclaredMethod(methodStr);
			// A null owner writes null without calling the getter.
			Object object = obj == null ? null : method.invoke(obj);
			if (field.isAnnotationPresent(DBFieldAliasAnnotation.class)) {
				DBFieldAliasAnnotation dbFieldAliasAnnotation = field
						.getAnnotation(DBFieldAliasAnnotation.class);
				name = dbFieldAliasAnnotation.value();
			}
			name = prefix + name;
			// A value of any type not listed below, such as a Date, writes nothing, not even null.
			if (object == null) {
				values.putNull(name);
			} else if (object instanceof String) {
				values.put(name, (String) object);
			} else if (object instanceof Integer) {
				values.put(name, (Integer) object);
			} else if (object instanceof Float) {
				values.put(name, (Float) object);
			} else if (object instanceof Double) {
				values.put(name, (Double) object);
			} else if (object instanceof Character) {
				// A Character is stored as a one-character string.
				values.put(name, ((Character) object) + "");
			} else if (object instanceof Long) {
				values.put(name, (Long) object);
			} else if (object instanceof Byte) {
				values.put(name, (Byte) object);
			} else if (object instanceof Short) {
				values.put(name, (Short) object);
			} else if (object instanceof Boolean) {
				values.put(name, (Boolean) object);
			} else if (object instanceof byte[]) {
				values.put(name, (byte[]) object);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only fields declared on cls itself are read, and ObjToFieldAnno fields are not rebuilt.
	 */
	public static <T> T createBean(Cursor cursor, Class<T> cls) {
		try {
			// Needs an accessible no-argument constructor, or null is returned.
			T obj = cls.newInstance();
			Field[] fields = obj.getClass().getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				fields[i].setAccessible(true);
				if (fields[i].isAnnotationPresent(DBFiledAnnotation.class)) {
					String name = fields[i].getName();
					String methodStr = "set"
							+ name.substring(0, 1).toUpperCase()
							+ name.substring(1);
					// getMethod finds only public setters, inherited ones included, whose
					// parameter type equals the field type exactly.
					Method method = cls.getMethod(methodStr,
							fields[i].getType());
					if (fields[i]
							.isAnnotationPresent(DBFieldAliasAnnotation.class)) {
						DBFieldAliasAnnotation dbFieldAliasAnnotation = fields[i]
								.getAnnotation(DBFieldAliasAnnotation.class);
						name = dbFieldAliasAnnotation.value();
					}
					String fieldTypeName = fields[i].getType().getName();
					// Gives -1 when the query result has no column of that name.
					int dbindex = cursor.getColumnIndex(name);
					if (fieldTypeName.equals(String.class.getName())) {
						method.invoke(obj, cursor.getString(dbindex));
					} else if (fieldTypeName.equals(int.class.getName())) {
						method.invoke(obj, cursor.getInt(dbindex));
					} else if (fieldTypeName.equals(Integer.class.getName())) {
						method.invoke(obj, cursor.getInt(dbindex));
					} else if (fieldTypeName.equals(float.class.getName())) {
						method.invoke(obj, cursor.getFloat(dbindex));
					} else if (fieldTypeName.equals(Float.class.getName())) {
						method.invoke(obj, cursor.getFloat(dbindex));
					} else if (fieldTypeName.equals(double.class.getName())) {
						method.invoke(obj, cursor.getDouble(dbindex));
					} else if (fieldTypeName.equals(Double.class.getName())) {
						method.invoke(obj, cursor.getDouble(dbindex));
					} else if (fieldTypeName.equals(Character.class.getName())) {
						// createValues stores the character as a one-character string.
						String str = cursor.getString(dbindex);
						// A NULL column gives a null Character; primitive char fields match no
						// branch and keep their default.
						method.invoke(obj, str == null ? null : str.charAt(0));
					} else if (fieldTypeName.equals(long.class.getName())) {
						method.invoke(obj, cursor.getLong(dbindex));
					} else if (fieldTypeName.equals(Long.class.getName())) {
						method.invoke(obj, cursor.getLong(dbindex));
					} else if (fieldTypeName.equals(byte.class.getName())) {
						// Byte and boolean setters take their own type; createValues stores a
						// boolean as 1 or 0.
						method.invoke(obj, (byte) cursor.getShort(dbindex));
					} else if (fieldTypeName.equals(Byte.class.getName())) {
						method.invoke(obj, (byte) cursor.getShort(dbindex));
					} else if (fieldTypeName.equals(Short.class.getName())) {
						method.invoke(obj, cursor.getShort(dbindex));
					} else if (fieldTypeName.equals(short.class.getName())) {
						method.invoke(obj, cursor.getShort(dbindex));
					} else if (fieldTypeName.equals(boolean.class.getName())) {
						method.invoke(obj, cursor.getShort(dbindex) != 0);
					} else if (fieldTypeName.equals(Boolean.class.getName())) {
						method.invoke(obj, cursor.getShort(dbindex) != 0);
					} else if (fieldTypeName.equals(byte[].class.getName())) {
						method.invoke(obj, cursor.getBlob(dbindex));
					}

				}
			}
			return obj;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Reached only after a reflection error; UserServer skips these nulls.
		return null;
	}

}
