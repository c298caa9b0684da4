/*
 * Holds four string keys for events: user name, shop name, shop status and added goods classify.
 */
package com.vellerix.cm.utils;

public class MyEvent {
    public static final String EVENT_USER_NAME = "A";
    public static final String EVENT_SHOP_NAME = "B";
    public static final String EVENT_SHOP_STATUS = "C";
    public static final String EVENT_ADD_GOODS_CLASSIFY = "D";
}
