// Stand-in for the application server's Application: an installed application, kept in the server's list of applications.
package com.zalnenex.server.application;

import com.zalnenex.server.Server;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * The list is applications.properties in the server home: NAME.contextRoot, NAME.path,
 * NAME.displayName and NAME.description.
 */
public class Application {
    private String name;
    private String contextRoot;
    private File appRoot;
    private String displayName;
    private String description;

    Application(String name, String contextRoot, File appRoot) {
        this.name = name;
        this.contextRoot = contextRoot;
        this.appRoot = appRoot;
    }

    public String getPrimaryName() {
        return name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private static File getList() {
        return new File(Server.getServer().getHome(), "applications.properties");
    }

    /** Takes display name and description from the list when the application is in it. */
    public void load() {
        Properties list = Server.loadProperties(getList());
        if (list.getProperty(name + ".path") != null) {
            displayName = list.getProperty(name + ".displayName");
            description = list.getProperty(name + ".description");
        }
    }

    /**
     * Writes the application's entry in the list. The flags ask the real server to deploy and
     * restart it; the stand-in starts nothing.
     */
    public void save(boolean deploy, boolean restart) throws IOException {
        Properties list = Server.loadProperties(getList());
        list.setProperty(name + ".contextRoot", contextRoot);
        list.setProperty(name + ".path", appRoot.getPath());
        list.setProperty(name + ".displayName", displayName == null ? "" : displayName);
        list.setProperty(name + ".description", description == null ? "" : description);
        Server.storeProperties(getList(), list);
    }
}
