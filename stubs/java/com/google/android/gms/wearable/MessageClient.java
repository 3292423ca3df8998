// Stand-in for the Wearable data layer's MessageClient (Google Play services). The in-process data
// layer has no other node, so a message to a node id can't be delivered and the task fails.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class MessageClient {
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;

    MessageClient() {
    }

    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        return Tasks.forException(new ApiException(new Status(TARGET_NODE_NOT_CONNECTED,
                "Node " + nodeId + " is not connected (no " + path + " sent)")));
    }
}
