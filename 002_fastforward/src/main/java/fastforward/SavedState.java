package fastforward;

import com.zalnenex.blox.Blox;
import com.zalnenex.blox.ServerBloxException;
import com.zalnenex.blox.repository.Bookmark;

/**
 * Implements a dashboard, a collection of Bloxes that is followed by state information
 * saved to a bookmark.
 */
public interface SavedState
{
    /**
     * Get Blox with this name.
     * @param bloxName Name of Blox
     * @return Blox with this name, null if not found
     * @throws ServerBloxException
     */
    public Blox getBlox( String bloxName ) throws ServerBloxException;

    /**
     * Get array of Bloxes
     * @return Array of Blox objects
     */
    public Blox[] getBlox();

    /**
     * Get BookmarkableBlox Bookmark associated with this Blox.
     * @param bloxName Name of Blox
     * @return Bookmark object, or null in the following cases:
     *  - no Bookmark associated with this Blox
     *  - scope is private and user does not have access to private bookmarks
     *  - scope is public, and user does not have access to bookmarks or Blox does not allow public bookmarks
     * @throws ServerBloxException
     * @see BookmarkableBlox
     */
    public Bookmark getBloxBookmark( String bloxName ) throws ServerBloxException;

    /**
     * Restore data for all Bloxes.
     * @throws ServerBloxException
     */
    public void restore() throws ServerBloxException;

    /**
     * Restore data for given Blox.
     * @param blox Blox to restore.
     * @throws ServerBloxException
     */
    public void restoreBlox( Blox blox ) throws ServerBloxException;

    /**
     * Turn automatic restores on or off (default is on).
     * @param flag true to enable automatic restores, false to disable
     */
    public void setAutoRestore( boolean flag );

    /**
     * Is automatic restores on or off.
     * @return isAutoRestore true to enable automatic restores, false to disable
     */
    public boolean isAutoRestore();
}
