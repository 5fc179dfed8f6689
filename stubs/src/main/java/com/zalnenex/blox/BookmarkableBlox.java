// Stand-in for the application server's BookmarkableBlox: a Blox whose state is saved as a bookmark.
package com.zalnenex.blox;

import com.zalnenex.blox.filter.BookmarkSaveFilter;
import com.zalnenex.blox.repository.Bookmark;

public interface BookmarkableBlox {

    public void addBookmarkSaveFilter(BookmarkSaveFilter filter);

    public void saveBookmark(int scope, String owner, String name, String description) throws ServerBloxException;

    public void loadBookmark(Bookmark bookmark) throws ServerBloxException;

    public void loadBookmark(int scope, String owner, String name) throws ServerBloxException;
}
