/*
 * Static factory that wraps any object in an ItemEntity of the same type.
 */
package com.belroto.core.multiplepanellib;

public class ItemEntityCreator {
	
	public static <T> ItemEntity<T> create(T object){
		
		return new ItemEntity<T>(object);
	}
}
