package com.pelreza.app;

/**
 * Holds the id of the next notification that a reminder shows.
 */
public class NotificationView {
	static int NID = 0;
}
