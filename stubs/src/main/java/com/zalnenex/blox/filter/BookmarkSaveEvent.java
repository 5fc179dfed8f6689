// Stand-in for the application server's BookmarkSaveEvent: a bookmark is about to be saved.
package com.zalnenex.blox.filter;

import com.zalnenex.blox.repository.Bookmark;

public class BookmarkSaveEvent {
    private Bookmark bookmark;

    public BookmarkSaveEvent(Bookmark bookmark) {
        this.bookmark = bookmark;
    }

    public Bookmark getBookmark() {
        return bookmark;
    }
}
