// Stand-in for the application server's web-container adapter (what Server.getWASAdapter hands out).
package com.zalnenex.server.adapter;

import com.zalnenex.server.Server;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Added web modules are listed in webmodules.properties in the server home:
 * APP/MODULE.path (the application folder) and APP/MODULE.contextRoot.
 */
public class WebContainerAdapter implements IWASAdapter {
    private Server server;

    public WebContainerAdapter(Server server) {
        this.server = server;
    }

    private File getRegistry() {
        return new File(server.getHome(), "webmodules.properties");
    }

    public boolean exists(String appName, String webModuleName) {
        return Server.loadProperties(getRegistry()).getProperty(appName + "/" + webModuleName + ".path") != null
            || new File(getWASDefaultAppsHome(), appName).exists();
    }

    /** The setting appsHome (default: apps in the server home). */
    public String getWASDefaultAppsHome() {
        return server.getSettingFile("appsHome", "apps").getPath();
    }

    public WebDescriptor createWebDescriptor(String appName, String webModuleName, String contextRoot, File appRoot) {
        return new WebDescriptor(appName, webModuleName, contextRoot, appRoot);
    }

    public void addWebDescriptor(WebDescriptor descriptor) throws IOException {
        Properties registry = Server.loadProperties(getRegistry());
        String key = descriptor.getAppName() + "/" + descriptor.getWebModuleName();
        registry.setProperty(key + ".path", descriptor.getAppRoot().getPath());
        registry.setProperty(key + ".contextRoot", descriptor.getContextRoot());
        Server.storeProperties(getRegistry(), registry);
    }

    public WebDescriptor getWebDescriptor(String appName, String webModuleName) throws IOException {
        Properties registry = Server.loadProperties(getRegistry());
        String key = appName + "/" + webModuleName;
        if (registry.getProperty(key + ".path") == null)
            return null;
        WebDescriptor descriptor = new WebDescriptor(appName, webModuleName, registry.getProperty(key + ".contextRoot"),
                                                     new File(registry.getProperty(key + ".path")));
        descriptor.load();
        return descriptor;
    }

    /** Reads the descriptor's web.xml again. */
    public void refreshWebDescriptor(WebDescriptor descriptor) throws IOException {
        descriptor.load();
    }

    public String getAfterActionMessage(String action, String appName, String webModuleName) {
        return "The " + action + " action is done: application " + appName + " with web module "
            + webModuleName + " is installed on " + server.getInstanceName() + ".";
    }
}
