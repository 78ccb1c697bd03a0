/*
 * Declares a notification listener service with no overrides, so it keeps
 * NotificationListenerService's default behaviour.
 */
package com.jaltedor.services;

import android.service.notification.NotificationListenerService;

public class NotificationReceiverService extends NotificationListenerService {
}
