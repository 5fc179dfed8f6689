// Stand-in for the application server's Server: its home folder, its settings and its web-container adapter.
package com.zalnenex.server;

import com.zalnenex.server.adapter.IWASAdapter;
import com.zalnenex.server.adapter.WebContainerAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The system property zalnenex.home names the server home (default: the folder server-home in
 * the working directory). Settings are read from server.properties in that home.
 */
public class Server {
    public static final String HOME_PROPERTY = "zalnenex.home";

    private static Server server;

    private File home;
    private Properties settings;
    private IWASAdapter wasAdapter;

    private Server(File home) {
        this.home = home;
        settings = loadProperties(new File(home, "server.properties"));
    }

    /** The server of the current home; a changed zalnenex.home gives a new one. */
    public static synchronized Server getServer() {
        File home = new File(System.getProperty(HOME_PROPERTY, "server-home")).getAbsoluteFile();
        if (server == null || !server.home.equals(home))
            server = new Server(home);
        return server;
    }

    public File getHome() {
        return home;
    }

    public String getSetting(String key, String defaultValue) {
        return settings.getProperty(key, defaultValue).trim();
    }

    /** A comma-separated setting; empty when unset. */
    public String[] getSettingList(String key) {
        return split(getSetting(key, ""));
    }

    /** A folder setting; a relative path is taken from the home. */
    public File getSettingFile(String key, String defaultValue) {
        File file = new File(getSetting(key, defaultValue));
        return file.isAbsolute() ? file : new File(home, file.getPath());
    }

    public String getInstanceName() {
        return getSetting("instanceName", "server1");
    }

    public boolean isIBMWebSphere() {
        return "true".equals(getSetting("webSphere", "false"));
    }

    public IWASAdapter getWASAdapter() {
        if (wasAdapter == null)
            wasAdapter = new WebContainerAdapter(this);
        return wasAdapter;
    }

    /** Comma-separated names, trimmed, blanks dropped. */
    public static String[] split(String list) {
        Vector names = new Vector();
        StringTokenizer st = new StringTokenizer(list, ",");
        while (st.hasMoreTokens()) {
            String name = st.nextToken().trim();
            if (name.length() > 0)
                names.addElement(name);
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    /** Empty when the file is not there. */
    public static Properties loadProperties(File file) {
        Properties properties = new Properties();
        if (file.exists()) {
            try {
                InputStream in = new FileInputStream(file);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file + ": " + e.getMessage());
            }
        }
        return properties;
    }

    public static void storeProperties(File file, Properties properties) throws IOException {
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            properties.store(out, null);
        } finally {
            out.close();
        }
    }
}
