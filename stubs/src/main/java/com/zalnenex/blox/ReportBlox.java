// Stand-in for the application server's ReportBlox: a report Blox whose state is kept as a bookmark.
package com.zalnenex.blox;

import com.zalnenex.blox.repository.Bookmark;

public class ReportBlox extends Blox {

    public void saveBookmark(int scope, String owner, String name, String description) throws ServerBloxException {
        new Bookmark(scope, owner, name, getBloxName(), description).save();
    }

    public void loadBookmark(int scope, String owner, String name) throws ServerBloxException {
        if (Bookmark.load(scope, owner, name) == null)
            throw new ServerBloxException("No bookmark " + name + " of " + owner);
    }

    /** A bookmark that is not there is already deleted. */
    public void deleteBookmark(int scope, String owner, String name) throws ServerBloxException {
        Bookmark b = Bookmark.load(scope, owner, name);
        if (b != null)
            b.delete();
    }
}
