package com.syrira.syriraSDK.api;

public interface NotificationListener {
    void onNotificationsChanged(int count);
}
