// Stand-in for the application server's IWASAdapter: the server's adapter to its web container.
package com.zalnenex.server.adapter;

import java.io.File;
import java.io.IOException;

/**
 * An application (appName) holds a web module (webModuleName); both are the context name for
 * FastForward.
 */
public interface IWASAdapter {

    /** Whether the web module is known or its folder exists in the default applications folder. */
    public boolean exists(String appName, String webModuleName);

    public String getWASDefaultAppsHome();

    public WebDescriptor createWebDescriptor(String appName, String webModuleName, String contextRoot, File appRoot);

    public void addWebDescriptor(WebDescriptor descriptor) throws IOException;

    /** Null when the web module was never added. */
    public WebDescriptor getWebDescriptor(String appName, String webModuleName) throws IOException;

    public void refreshWebDescriptor(WebDescriptor descriptor) throws IOException;

    public String getAfterActionMessage(String action, String appName, String webModuleName);
}
