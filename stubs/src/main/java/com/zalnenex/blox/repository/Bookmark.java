// Stand-in for the application server's repository Bookmark: the saved state of one Blox, kept in the repository.
package com.zalnenex.blox.repository;

import com.zalnenex.blox.RepositoryBlox;
import com.zalnenex.blox.ServerBloxException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Kept as the repository document bookmarks/NAME of its scope (0 private, 1 public) and owner.
 */
public class Bookmark {
    private int scope;
    private String owner;
    private String name;
    private String bloxName;
    private String description;
    private boolean hidden;

    public Bookmark(int scope, String owner, String name, String bloxName, String description) {
        this.scope = scope;
        this.owner = owner;
        this.name = name;
        this.bloxName = bloxName;
        this.description = description;
    }

    /** The stored bookmark, or null when there is none. */
    public static Bookmark load(int scope, String owner, String name) throws ServerBloxException {
        RepositoryBlox repository = new RepositoryBlox();
        if (!repository.exists(scope, owner, "bookmarks/" + name, 4))
            return null;
        Element e = ((Document) repository.load(scope, owner, "bookmarks/" + name, 4)).getDocumentElement();
        Bookmark b = new Bookmark(scope, owner, name, e.getAttribute("blox"), e.getAttribute("description"));
        b.hidden = "true".equals(e.getAttribute("hidden"));
        return b;
    }

    public void save() throws ServerBloxException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e = doc.createElement("bookmark");
            e.setAttribute("blox", bloxName);
            e.setAttribute("description", description);
            e.setAttribute("hidden", String.valueOf(hidden));
            doc.appendChild(e);
            new RepositoryBlox().save(scope, owner, "bookmarks/" + name, doc, 4);
        } catch (ServerBloxException e) {
            throw e;
        } catch (Exception e) {
            throw new ServerBloxException(e);
        }
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void delete() throws ServerBloxException {
        new RepositoryBlox().delete(scope, owner, "bookmarks/" + name, 4);
    }
}
