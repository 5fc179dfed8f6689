// Stand-in for the application server's BookmarksBlox: finds the bookmarks of the session's user and application.
package com.zalnenex.blox;

import com.zalnenex.blox.repository.Bookmark;

public class BookmarksBlox extends Blox {

    /**
     * A "private" bookmark is the logged-in user's, any other is the application's (owner: its
     * context path). Null when there is none.
     */
    public Bookmark getBookmark(Blox blox, String name, String scope) throws ServerBloxException {
        if (name == null)
            return null;
        if ("private".equals(scope))
            return Bookmark.load(0, getBloxContext().getUserName(), name);
        return Bookmark.load(1, getBloxContext().getContextPath(), name);
    }
}
