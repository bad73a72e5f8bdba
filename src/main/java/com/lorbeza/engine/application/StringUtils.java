/*
 * Thin wrappers that change a string's letter case using the default locale.
 */
package com.lorbeza.engine.application;

public class StringUtils {

	public static String toUpperUTF8( String source ) {
		return source.toUpperCase();
	}

	public static String toLowerUTF8( String source ) {
		return source.toLowerCase();
	}

}
