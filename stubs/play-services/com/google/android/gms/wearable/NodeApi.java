/*
 * Stand-in for Google Play Services (not the real library): README, "Stand-ins".
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.List;

public interface NodeApi {
    interface NodeListener {
        void onPeerConnected(Node peer);

        void onPeerDisconnected(Node peer);
    }

    /**
     * Unlike the real result, this one gives the nodes but no status.
     */
    class GetConnectedNodesResult {
        private final List<Node> mNodes;

        GetConnectedNodesResult(List<Node> nodes) {
            mNodes = nodes;
        }

        public List<Node> getNodes() {
            return mNodes;
        }
    }

    PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client);

    void addListener(GoogleApiClient client, NodeListener listener);

    void removeListener(GoogleApiClient client, NodeListener listener);
}
