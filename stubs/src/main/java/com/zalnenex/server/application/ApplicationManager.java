// Stand-in for the application server's ApplicationManager service: imports web modules as applications.
package com.zalnenex.server.application;

import com.zalnenex.server.Server;
import com.zalnenex.server.adapter.WebDescriptor;
import com.zalnenex.util.NotFoundException;

import java.io.IOException;

public class ApplicationManager {

    /** The web module must have been added to the web container. */
    public Application importZalnenexApplication(String appName, String webModuleName) throws IOException, NotFoundException {
        WebDescriptor descriptor = Server.getServer().getWASAdapter().getWebDescriptor(appName, webModuleName);
        if (descriptor == null)
            throw new NotFoundException("No web module " + webModuleName + " in application " + appName);
        Application app = new Application(appName, descriptor.getContextRoot(), descriptor.getAppRoot());
        app.setDisplayName(descriptor.getDisplayName());
        app.setDescription(descriptor.getDescription());
        return app;
    }
}
