// Stand-in for the application server's ServiceManager: hands out the server's services by name.
package com.zalnenex.server.service;

import com.zalnenex.server.application.ApplicationManager;
import com.zalnenex.server.cluster.ClusterManager;
import com.zalnenex.util.NotFoundException;

public class ServiceManager {
    public static final String SVC_APPMGR = "ApplicationManager";
    public static final String SVC_CLUSTERMGR = "ClusterManager";

    public static Object getService(String name, Object context) throws NotFoundException {
        if (SVC_APPMGR.equals(name))
            return new ApplicationManager();
        if (SVC_CLUSTERMGR.equals(name))
            return new ClusterManager();
        throw new NotFoundException("No service " + name);
    }
}
