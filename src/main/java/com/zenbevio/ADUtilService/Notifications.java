/*
 * Starts local notifications through a LocalNotificationManager, giving each one an id that wraps
 * at 256. It keeps the delayed notifications so that Clear can cancel them later. The no-argument
 * constructor leaves the manager null.
 */
package com.zenbevio.ADUtilService;

import java.util.ArrayList;
import java.util.List;

public class Notifications {
    private static final int TOTAL_ID = 256;
    private int m_id;
    private LocalNotificationManager m_NotificationManager;
    private List<LocalNotification> m_NotificationList;

    public Notifications() {
        m_id = 0;
        m_NotificationList = new ArrayList<>();
    }

    public Notifications(LocalNotificationManager notificationManager) {
        m_NotificationManager = notificationManager;
        m_id = 0;
        m_NotificationList = new ArrayList<>();
    }

    public void Add(String message, int secondDelay) {
        LocalNotification notification = new LocalNotification(m_id, message, secondDelay, m_NotificationManager);
        notification.Start();

        // Only notifications with a positive delay are tracked. A zero or negative delay starts
        // the notification but never lists it, so Clear cannot cancel it.
        if(secondDelay > 0) {
            m_NotificationList.add(notification);
        }

        // Ids cycle from 0 to 255. For example, (255 + 1) % 256 gives 0, so the 257th notification
        // reuses id 0.
        m_id = (m_id + 1) % TOTAL_ID;
    }

    public void Clear() {
        m_id = 0;

        for(LocalNotification notification : m_NotificationList) {
            notification.Cancel();
        }

        m_NotificationList.clear();
    }
}
