/*
 * A plain stand-in for Google Play services' Wearable API (com.google.android.gms.wearable), which needs
 * the device's host app (absent here). Only the members the phone and the watch call. No node is ever
 * connected, so nothing is sent; a WearableListenerService gets its messages from whoever calls it.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class MessageClient {

    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    MessageClient() {
    }

    public Task<Void> addListener(OnMessageReceivedListener listener) {
        // The listener is ignored here; Play services would call it with each message.
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
        return Tasks.forResult(true);
    }

    /** Fails: no node is connected without the host app. */
    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        return Tasks.forException(new IllegalStateException("no connected node: " + nodeId));
    }
}
