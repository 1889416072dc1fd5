/*
 * Collects the declared fields of a class and each of its superclasses, private ones included.
 */
package com.draverio.database.orm;

import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Fields {
	private Fields() {
		
	}
	
	public static List<Field> allFieldsIncludingPrivateAndSuper(final Class<?> tClass) {
		try {
			List<Field> fields = Lists.newArrayList();
			Class<?> searchType = tClass;
			// Subclass fields come first, and Object's fields are skipped. Any exception returns
			// null rather than a partial list.
			while (!Object.class.equals(searchType)) {
				Collections.addAll(fields, searchType.getDeclaredFields());
				searchType = searchType.getSuperclass();
			}
			return fields;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

}
