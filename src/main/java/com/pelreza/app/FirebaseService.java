/*
 * Extends FirebaseMessagingService without overrides, so only the inherited behaviour runs.
 */
package com.pelreza.app;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FirebaseService extends FirebaseMessagingService {
}
