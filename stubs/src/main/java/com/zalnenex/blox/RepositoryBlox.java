// Stand-in for the application server's RepositoryBlox: the repository kept as files under the server home.
package com.zalnenex.blox;

import com.zalnenex.server.Server;
import com.zalnenex.util.XmlFile;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Layout under the server home: repository/user|public|group/OWNER/PATH.xml for documents, and
 * repository/user/USER.properties for a user's properties. Owner and path segments are
 * URL-encoded, so no name leads outside the repository.
 */
public class RepositoryBlox extends Blox implements IRepositoryBlox {
    private static final String[] SCOPES = {"user", "public", "group"};

    /** "Name" is the logged-in user; other properties are kept per user. */
    public String getUserProperty(String name) throws ServerBloxException {
        if ("Name".equals(name))
            return getBloxContext().getUserName();
        return loadUserProperties().getProperty(name);
    }

    public void setUserProperty(String name, String value) throws ServerBloxException {
        Properties properties = loadUserProperties();
        if (value == null)
            properties.remove(name);
        else
            properties.setProperty(name, value);
        try {
            Server.storeProperties(userPropertiesFile(), properties);
        } catch (IOException e) {
            throw new ServerBloxException(e);
        }
    }

    public Map getUserPropertyMap() throws ServerBloxException {
        Map map = new HashMap(loadUserProperties());
        map.put("Name", getBloxContext().getUserName());
        return map;
    }

    private Properties loadUserProperties() throws ServerBloxException {
        return Server.loadProperties(userPropertiesFile());
    }

    private File userPropertiesFile() throws ServerBloxException {
        String user = getBloxContext().getUserName();
        if (user == null)
            throw new ServerBloxException("No user is logged in");
        return new File(new File(new File(Server.getServer().getHome(), "repository"), SCOPES[0]), encode(user) + ".properties");
    }

    public boolean exists(int scope, String owner, String path, int type) throws ServerBloxException {
        return getFile(scope, owner, path).exists();
    }

    public Object load(int scope, String owner, String path, int type) throws ServerBloxException {
        File file = getFile(scope, owner, path);
        if (!file.exists())
            throw new ServerBloxException("Not in the repository: " + path);
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (Exception e) {
            throw new ServerBloxException(e);
        }
    }

    public void save(int scope, String owner, String path, Object document, int type) throws ServerBloxException {
        File file = getFile(scope, owner, path);
        file.getParentFile().mkdirs();
        XmlFile xml = new XmlFile();
        xml.setXmlFile(file);
        xml.setDocument((Document) document);
        try {
            xml.save();
        } catch (IOException e) {
            throw new ServerBloxException(e);
        }
    }

    public void delete(int scope, String owner, String path, int type) throws ServerBloxException {
        File file = getFile(scope, owner, path);
        if (!file.delete())
            throw new ServerBloxException("Could not delete from the repository: " + path);
    }

    /** The data source names set in the server's settings. */
    public String[] getDataSourceNames() throws ServerBloxException {
        return Server.getServer().getSettingList("dataSources");
    }

    private static File getFile(int scope, String owner, String path) throws ServerBloxException {
        if (scope < 0 || scope >= SCOPES.length || owner == null || path == null)
            throw new ServerBloxException("Bad repository reference: " + scope + ", " + owner + ", " + path);
        File file = new File(new File(new File(Server.getServer().getHome(), "repository"), SCOPES[scope]), encode(owner));
        StringTokenizer st = new StringTokenizer(path, "/\\");
        while (st.hasMoreTokens())
            file = new File(file, encode(st.nextToken()));
        return new File(file.getPath() + ".xml");
    }

    private static String encode(String name) {
        try {
            String s = URLEncoder.encode(name, "UTF-8");
            return s.startsWith(".") ? "%2E" + s.substring(1) : s;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
