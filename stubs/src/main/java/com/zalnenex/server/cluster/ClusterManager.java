// Stand-in for the application server's ClusterManager service.
package com.zalnenex.server.cluster;

import com.zalnenex.server.Server;

public class ClusterManager {

    /** The setting clustered (default false). */
    public boolean getIsClustered() {
        return "true".equals(Server.getServer().getSetting("clustered", "false"));
    }
}
