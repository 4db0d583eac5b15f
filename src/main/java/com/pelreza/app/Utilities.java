package com.pelreza.app;

import java.nio.charset.StandardCharsets;

public class Utilities {
	/**
	 * The engine takes text as C strings: the string's UTF-8 bytes, ended by a 0 byte.
	 */
	public static byte[] StringToC(String s)
	{
		byte[] utf8 = s.getBytes(StandardCharsets.UTF_8);
		byte[] c = new byte[utf8.length + 1];
		System.arraycopy(utf8, 0, c, 0, utf8.length);
		return c;
	}
}
