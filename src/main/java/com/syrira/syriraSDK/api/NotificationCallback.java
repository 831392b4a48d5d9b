package com.syrira.syriraSDK.api;

/**
 * Told the total of unread notifications after sdk/notifications answers.
 */
public interface NotificationCallback extends EventListener<Integer> {
    void notificationCount(int count);
}
