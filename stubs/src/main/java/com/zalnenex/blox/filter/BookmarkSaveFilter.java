// Stand-in for the application server's BookmarkSaveFilter: may change a bookmark before it is saved.
package com.zalnenex.blox.filter;

public interface BookmarkSaveFilter {

    public void bookmarkSave(BookmarkSaveEvent event) throws Exception;
}
