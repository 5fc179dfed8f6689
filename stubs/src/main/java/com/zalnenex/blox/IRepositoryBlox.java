// Stand-in for the application server's IRepositoryBlox: user properties and documents kept in the server's repository.
package com.zalnenex.blox;

import java.util.Map;

/**
 * Documents are found by scope (0 user, 1 public, 2 group), owner (user, application or group
 * name) and path. The type names the kind of document; 4 is an XML document, the only kind
 * FastForward keeps.
 */
public interface IRepositoryBlox {

    public String getUserProperty(String name) throws ServerBloxException;

    public void setUserProperty(String name, String value) throws ServerBloxException;

    public Map getUserPropertyMap() throws ServerBloxException;

    public boolean exists(int scope, String owner, String path, int type) throws ServerBloxException;

    public Object load(int scope, String owner, String path, int type) throws ServerBloxException;

    public void save(int scope, String owner, String path, Object document, int type) throws ServerBloxException;

    public void delete(int scope, String owner, String path, int type) throws ServerBloxException;
}
