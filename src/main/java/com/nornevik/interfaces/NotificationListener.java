/*
 * Callbacks that deliver an event id, an order id with an event flag, or a title with a visibility
 * flag.
 */
package com.nornevik.interfaces;

public interface NotificationListener {
    void onEventIdListener(String eventId);

    void onOrderIdListener(String orderId, boolean isEvent);

    void onOrderIdMainListener(String title, boolean visibility);
}
