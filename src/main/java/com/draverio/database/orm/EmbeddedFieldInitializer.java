/*
 * Sets one reflected field of a given object to a new instance made by a paired DaoAdapter.
 */
package com.draverio.database.orm;

import java.lang.reflect.Field;

public class EmbeddedFieldInitializer {
	private Field mField;
	private DaoAdapter<Object> mDaoAdapter;
	public EmbeddedFieldInitializer(Field field, DaoAdapter<?> daoAdapter) {
		try {
			mField = field;
			mDaoAdapter =  (DaoAdapter<Object>) daoAdapter; 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void initEmbeddedField(Object instance) throws IllegalAccessException {
		try {
			// Errors, such as an inaccessible field, are printed and the field is left unchanged.
			mField.set(instance, mDaoAdapter.createInstance());	
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
