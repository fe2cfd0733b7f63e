/*
 * A plain stand-in for Google Play services' Wearable API (com.google.android.gms.wearable), which needs
 * the device's host app (absent here). Only the members the phone and the watch call. No node is ever
 * connected, so nothing is sent; a WearableListenerService gets its messages from whoever calls it.
 */
package com.google.android.gms.wearable;

public interface Node {

    String getId();
}
