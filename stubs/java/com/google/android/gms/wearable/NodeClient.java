/*
 * A plain stand-in for Google Play services' Wearable API (com.google.android.gms.wearable), which needs
 * the device's host app (absent here). Only the members the phone and the watch call. No node is ever
 * connected, so nothing is sent; a WearableListenerService gets its messages from whoever calls it.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.List;

public class NodeClient {

    NodeClient() {
    }

    /** Always empty: no node is connected without the host app. */
    public Task<List<Node>> getConnectedNodes() {
        return Tasks.forResult(Collections.<Node>emptyList());
    }
}
