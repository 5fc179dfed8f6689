package fastforward;

import com.zalnenex.blox.Blox;
import com.zalnenex.blox.BloxContextEvent;
import com.zalnenex.blox.BloxContextEventListener;
import com.zalnenex.blox.BookmarkableBlox;
import com.zalnenex.blox.ContainerBlox;
import com.zalnenex.blox.ReportBlox;
import com.zalnenex.blox.ServerBloxException;
import com.zalnenex.blox.filter.BookmarkSaveEvent;
import com.zalnenex.blox.filter.BookmarkSaveFilter;
import com.zalnenex.blox.form.FormBlox;
import com.zalnenex.blox.form.IFormBlox;
import com.zalnenex.blox.repository.Bookmark;
import com.zalnenex.blox.uimodel.BloxModel;
import com.zalnenex.blox.uimodel.core.ModelException;
import com.zalnenex.blox.uimodel.core.event.IEventHandler;
import com.zalnenex.blox.uimodel.core.event.InitialRenderEvent;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements a dashboard, a collection of Bloxes that is followed by state information
 * saved to a bookmark.
 */
public class SavedStateImpl implements SavedState, BloxContextEventListener
{

	/**
	 * Automatic restores are on until setAutoRestore(false) is called.
	 */
	private boolean autoRestore = true;
	private ReportImpl report;
	private AppContextImpl appContext;
    private Vector bloxList = new Vector();
	private String visibility;
	/**
	 * Per-Blox cache of Bookmark objects, keyed by Blox name. getBloxBookmark fills it lazily and
	 * init clears it.
	 */
	private Hashtable bloxBookmarks = new Hashtable();

    public SavedStateImpl()
    {
    }
    
    public SavedStateImpl( AppContextImpl aci )
    throws ServerBloxException
    {
        this.appContext = aci;
    }

    /**
     * appContext must already be set, which happens only through the AppContextImpl constructor.
     * The no-argument constructor leaves it null, and the listener registration below would then
     * fail.
     */
    public void init( ReportImpl report, String visibility )
    throws ServerBloxException
    {
    	// init instance vars
    	this.report = report;
    	this.visibility = visibility;
    	// Clearing lets a re-init for another report start without Bloxes or cached bookmarks from
    	// the previous one.
    	bloxList.clear();
    	bloxBookmarks.clear();
        
        // Register for BloxContextEvents so Blox objects will be added to the list
        appContext.getBloxContext().addBloxContextEventListener( this );
        
        // Restore report Bloxes from a bookmark.
        restoreReportBlox();
    }
    
    /**
     * Get Blox with this name.
     * @param bloxName Name of Blox
     * @return Blox with this name, null if not found
     * @throws ServerBloxException
     */
    public Blox getBlox( String bloxName )
    throws ServerBloxException
    {
    	// Search the list
    	for( int i=0; i<bloxList.size(); i++ ){
    		Blox blox = (Blox)bloxList.get( i );
    		if( blox.getBloxName().equals( bloxName ) ){
    			return blox;
    		}
    	}
    	return null;
    }
    
    /**
     * Get array of Blox objects using this dashboard state. 
     * @return Array of Blox objects
     */
    public Blox[] getBlox()
    {
    	return (Blox[])bloxList.toArray( new Blox[ bloxList.size() ] );
    }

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
    public Bookmark getBloxBookmark( String bloxName )
    throws ServerBloxException
    {
        // Null is returned without lookup when there is no saved data, when visibility is null, or
        // when it is "public". Only other visibilities reach the cache.
        Bookmark b = null;
        
        // Return null if this report is dynamic.
        if( report.getSavedStateData() == null || visibility == null || visibility.equals( "public" ) ){
            return null;
        }
        
    	// Only Bloxes already registered through bloxCreated that implement BookmarkableBlox can
    	// have a bookmark.
    	Blox blox = getBlox( bloxName );
    	if( blox == null || !(blox instanceof BookmarkableBlox) ){
    		return null;
    	}
        
        b = (Bookmark)bloxBookmarks.get( bloxName );
        if( b == null ){
            // Any visibility other than "private" maps to public scope.
            String scope = visibility.equals( "private" ) ? "private" : "public";
        	String name = report.getSavedStateData().getBookmarkName( bloxName );
    		b = appContext.getBookmarksBlox().getBookmark( blox, name, scope );
    		// The result is cached, so later calls and restoreBookmarkableBlox reuse the same
    		// Bookmark object.
    		bloxBookmarks.put( bloxName, b );
        }
        
        return b;
    }
    
    /**
     * Restore data for all Bloxes.
     * @throws ServerBloxException
     */
    public void restore()
    throws ServerBloxException
    {
    	for( int i=0; i<bloxList.size(); i++ ){
    		Blox blox = (Blox)bloxList.get( i );
    		restoreBlox( blox );
    	}
    }

    /**
     * Restore data for given Blox.
     * @param blox Blox to restore.
     * @throws ServerBloxException
     */
    public void restoreBlox( Blox blox )
    throws ServerBloxException
    {
    	// Order matters: a Blox that is both bookmarkable and a ReportBlox is restored as
    	// bookmarkable. Any other type throws IllegalArgumentException.
    	if( blox instanceof IFormBlox ){
    		restoreFormBlox( (FormBlox)blox );
    	}else if( blox instanceof BookmarkableBlox ){
    		restoreBookmarkableBlox( (BookmarkableBlox)blox );
    	}else if( blox instanceof ReportBlox ){
    		restoreReportBlox( (ReportBlox)blox );
    	}else{
    	    throw new IllegalArgumentException( appContext.getString( "ERROR_WRONG_BLOX_TYPE" ) );
    	}
    }
    
    /**
     * Restore data for bookmarkable Blox.
     * @param blox BookmarkableBlox
     * @throws ServerBloxException
     */
    private void restoreBookmarkableBlox( BookmarkableBlox blox )
    throws ServerBloxException
    {
        if( report.getSavedStateData() == null ){
            return;
        }
        String bookmarkName = report.getSavedStateData().getBookmarkName( ((Blox)blox).getBloxName() );
        if( bookmarkName != null ){
            // A Bookmark cached by getBloxBookmark is preferred. Otherwise the bookmark is loaded
            // by scope, owner and saved name.
            Bookmark b = (Bookmark)bloxBookmarks.get( ((Blox)blox).getBloxName() );
            if( b != null ){
                blox.loadBookmark( b );
            }else{
                blox.loadBookmark( getScope( visibility ), getOwner( visibility ), bookmarkName );
            }
        }
    }

    /**
     * Restore values for single Form Blox.
     * @param fb FormBlox to restore
     */
    private void restoreFormBlox( FormBlox fb )
    throws ServerBloxException
    {
        if( report.getSavedStateData() == null ){
            return;
        }
        String[] controlValues = report.getSavedStateData().getControlValues( fb.getBloxName() );
        fb.setFormValues( controlValues );
        try{
            // ModelException is wrapped so callers deal only with ServerBloxException.
            fb.changed();
        }catch( ModelException me ){
            throw new ServerBloxException( me );
        }
    }
    
    /**
     * Restore all ReportBlox objects for this report.
     * This method creates a new ReportBlox, calls its init method, and calls restoreReportBlox
     */
    private void restoreReportBlox()
    throws ServerBloxException
    {
        // report is null until init has run, so the constructor path and a premature call both do
        // nothing.
        if( report == null || report.getSavedStateData() == null ){
            return;
        }
    	SavedStateData.Bookmark[] reportBookmarks = report.getSavedStateData().getReportBloxBookmarks();
    	for( int i=0; i<reportBookmarks.length; i++ ){
    		SavedStateData.Bookmark bookmark = reportBookmarks[ i ];
    		// One new ReportBlox is created per bookmark flagged as a report Blox, named after the
    		// saved Blox name.
    		ReportBlox rb = new ReportBlox();
    		rb.init( appContext.getBloxContext(), bookmark.getBloxName() );
    		restoreReportBlox( rb );
    	}
    }
    
    /**
     * Restore values for single ReportBlox.
     * @param rb ReportBlox to restore
     * @throws ServerBloxException
     */
    private void restoreReportBlox( ReportBlox rb )
    throws ServerBloxException
    {
        if( report.getSavedStateData() == null ){
            return;
        }
        String bookmarkName = report.getSavedStateData().getBookmarkName( rb.getBloxName() );
        rb.loadBookmark( getScope( visibility ), getOwner( visibility ), bookmarkName );
    }

    public void setAutoRestore( boolean autoRestore )
    {
        this.autoRestore = autoRestore;
    }

    public boolean isAutoRestore()
    {
        return autoRestore;
    }
    
    public ReportImpl getReport()
    {
        return report;
    }
        
    /**
     * Save the dashboard to a new ReportDefinition and bookmark.
     * @param reportName ReportDefinition name
     * @param description Description of ReportDefinition
     * @param visibility "public" or "private"
     * @param groupName group to which this ReportDefinition is added
     * @throws Exception
     */
    public void saveReportAs( String reportName, String description, String visibility, String groupName )
    throws Exception
    {
        // Determine location - group or user
        AbstractConfiguration configuration;
        // Any visibility other than "private" saves into the named group's configuration.
        if( visibility.equals( "private" ) ){
            configuration = appContext.getUserConfiguration();
        }else{
            configuration = appContext.getGroupConfiguration( groupName );
        }
    
        // Create the ReportDefinition and initial bookmark.
        appContext.getUIControl().createReport( report, reportName, description, null, this, configuration );

    }
    
    /**
     * Save bookmark data for the dashboard.
     * @param bookmarkName Name of Bookmark to create/update
     * @param ssd SavedStateData
     * @param visibility "public" or "private"
     * @throws ServerBloxException
     */
    public void save( String bookmarkName, SavedStateData ssd, String visibility )
    throws ServerBloxException
    {
    	// Iterate over all Blox objects associated with this dashboard state
    	for( int i=0; i<bloxList.size(); i++ ){
    		Blox blox = (Blox)bloxList.elementAt( i );
    		if( blox instanceof IFormBlox ){
    		    saveFormBlox( (FormBlox)blox, ssd );
    		}else if( blox instanceof BookmarkableBlox ){
    			saveBookmarkableBlox( bookmarkName, (BookmarkableBlox)blox, ssd, visibility );
    		}else if( blox instanceof ReportBlox ){
    			saveReportBlox( bookmarkName, (ReportBlox)blox, ssd, visibility );
    		}
    	}
    }
    
    /**
     * Save bookmark associated with a BookmarkableBlox.
     * Update the passed-in SavedStateData with the bookmark name.
     * @param blox BookmarkableBlox
     * @param ssd SavedStateData
     * @throws ServerBloxException
     */
    protected void saveBookmarkableBlox( String bookmarkName, BookmarkableBlox blox, SavedStateData ssd, String visibility )
    throws ServerBloxException
    {
        // For example, bookmark "Q1" and Blox "chart1" give "Q1_chart1".
        String name = bookmarkName + "_" + ((Blox)blox).getBloxName();
        // set hidden property to true when saving the bookmark; the filter stays with the Blox,
        // so it hides only during this save, not the user's later bookmark saves
        final boolean[] saving = { true };
        blox.addBookmarkSaveFilter( new BookmarkSaveFilter() {
            public void bookmarkSave( BookmarkSaveEvent event )
            throws Exception
            {
                if( saving[0] ){
                    event.getBookmark().setHidden( true );
                }
            }
        });

        // Save bookmark, and then set the name into the ssd
        try{
            blox.saveBookmark( getScope( visibility ), getOwner( visibility ), name, "" );
        }finally{
            saving[0] = false;
        }
        // The name is recorded only after saveBookmark returns, so a failed save leaves ssd
        // unchanged.
        ssd.setBookmarkName( ((Blox)blox).getBloxName(), name );
    }

    /**
     * Save state information for a FormBlox.
     * Update the passed-in SavedStateData with the FormBlox's state.
     * @param blox FormBlox
     * @param ssd SavedStateData
     * @throws ServerBloxException
     */
    protected void saveFormBlox( FormBlox blox, SavedStateData ssd )
    throws ServerBloxException
    {
        ssd.setControlValue( blox.getBloxName(), blox.getFormValues() );
    }

    /**
     * Save the bookmark of this ReportBlox and record it in the saved state data
     * as a ReportBlox bookmark.
     * @param rb ReportBlox
     * @param ssd SavedStateData
     * @throws ServerBloxException
     */
    private void saveReportBlox( String bookmarkName, ReportBlox rb, SavedStateData ssd, String visibility )
    throws ServerBloxException
    {
        // For example, "Q1" and "report1" give "Q1_report1.xml".
        String name = bookmarkName + '_' + rb.getBloxName() + ".xml";
        rb.saveBookmark( getScope( visibility ), getOwner( visibility ), name, "" );
        ssd.setBookmarkName( rb.getBloxName(), name );
        // Never null, since the line above just set it. The flag makes restoreReportBlox()
        // recreate this Blox on the next init.
        ssd.getBookmark( rb.getBloxName() ).setReportBlox( true );
    }
    
    /**
     * Delete all bookmarks associated with this state.
     */
	public void delete()
	{
	    if( report == null ){
	        return;
	    }
	    
	    // Data will be null if this is a dynamic mashup
	    SavedStateData data = report.getSavedStateData();
	    if( data == null ){
	        return;
	    }
	    
        // Declared outside the try so the log message can name the bookmark whose deletion failed.
        String bookmarkName = "";
	    for( int i=0; i<bloxList.size(); i++ ){
	        Blox blox = (Blox)bloxList.elementAt( i );
	        // Each Blox has its own try, so one failure is logged and the remaining bookmarks are
	        // still deleted.
	        try{
	            bookmarkName = data.getBookmarkName( blox.getBloxName() );
		        if( blox instanceof BookmarkableBlox ){
		            deleteBookmark( (BookmarkableBlox)blox, visibility, bookmarkName );
		        }else if( blox instanceof ReportBlox ){
		            deleteBookmark( (ReportBlox)blox, visibility, bookmarkName );
		        }
	        }catch( ServerBloxException e ){
	            appContext.log( LogFile.ERROR, "Error in deleting bookmark " + bookmarkName, e );
	        }
	    }
	}
	
	private void deleteBookmark( BookmarkableBlox blox, String visibility, String bookmarkName )
	throws ServerBloxException
	{
        // Get the visibility of the bookmark (public/private)
        String scope = visibility.equals( "private" ) ? "private" : "public";
	    Bookmark b = appContext.getBookmarksBlox().getBookmark( (Blox)blox, bookmarkName, scope );
	    if( b != null ){
	        b.delete();
	    }
	}
	
	private void deleteBookmark( ReportBlox blox, String visibility, String bookmarkName )
    throws ServerBloxException
	{
	    blox.deleteBookmark( getScope( visibility ), getOwner( visibility ), bookmarkName );
	}
	/**
	 * Get BookmarkMgr.PRIVATE(0) or BookmarkMgr.PUBLIC(1)
	 * @param visibility Scope string
	 * @return int value
	 */
	private int getScope( String visibility )
	{
	    // Any non-null string other than "private", including "public", maps to 1. Visibility must
	    // not be null.
	    if( visibility.equals( "private" ) ){
	        return 0;
	    }else{
	        return 1;
	    }
	}
	
	private String getOwner( String visibility )
	{
	    if( visibility.equals( "private" ) ){
	        // Private bookmarks are owned by the user's name, and public ones by the application's
	        // context path.
	        return appContext.getUser().getName();
	    }else{
	        return appContext.getContextPath();
	    }
	}

    // Implementation of the BloxContextEventListener interface methods

    /**
     * Add newly-created Blox to list of all Bloxes in this report.
     */
    public void bloxCreated( BloxContextEvent event )
    {
    	// Save only our report Bloxes
    	Blox blox = event.getBlox();
    	String name = blox.getBloxName();
    	// Only top-level Bloxes with a name not starting with "ffwd" are tracked. Nested and
    	// "ffwd"-prefixed Bloxes are never saved or restored.
    	if( name != null && !name.startsWith( "ffwd") && blox.isTopLevel() ){
    		bloxList.add( blox );
    		if( blox instanceof ContainerBlox ){
    		    ContainerBlox cBlox = (ContainerBlox)blox;
    		        try{
    		            BloxModel model = cBlox.getBloxModel();
                        // register for InitialRenderEvent only if we have either BookmarkInfo or FormValues
    		            if( getReport() != null ){
    		                SavedStateData data = getReport().getSavedStateData();
    		                if( data != null ){
		                        // The render handler is registered only when the saved state has a
		                        // bookmark name or a control value for this Blox.
		                        if( data.getBookmarkName( name ) != null || data.getControlValue( name ) != null ){
	    			                model.addEventHandler( new RenderEventHandler( this, cBlox ) );
	    			             }
	    			        }
    			        }
		        }catch( ServerBloxException sbe ){
    		        appContext.log( LogFile.ERROR, appContext.getString( "ERROR_RESTORE_BOOKMARK", new Object[]{ name } ), sbe );
    		        sbe.printStackTrace();
    		    }
    	    }
    	}
    }

    /**
     * Remove destroyed Blox from list of all Bloxes in this report.
     */
    public void bloxDestroyed( BloxContextEvent event )
    {
    	// Removal uses equals. An untracked Blox leaves the list unchanged.
    	bloxList.remove( event.getBlox() );
    }
    
    class RenderEventHandler implements IEventHandler
    {
        SavedStateImpl savedState;
        Blox blox;
        
        public RenderEventHandler( SavedStateImpl savedState, Blox blox )
        {
            this.savedState = savedState;
            this.blox = blox;
        }
        
        /**
         * This method is invoked before the Blox is rendered to the browser.
         * Here, we load any saved properties associated with this report.
         *
         * @param event event
         * @return boolean Return false if this event can be further processed
         *         by other event handlers of lower priority. Return true if this event
         *         needs to stop here.
         */
        public boolean handleInitialRenderEvent( InitialRenderEvent event )
        {
            // Always returns false so lower-priority handlers still run, whether or not a restore
            // happened.
            if( !savedState.isAutoRestore() ){
                return false;
            }

            // Set before the call that can throw, so the log message carries the Blox name.
            String name = "";
            try{
                name = blox.getBloxName();
                // Only ServerBloxException is caught. The IllegalArgumentException for unsupported
                // types propagates to the caller.
                restoreBlox( blox );
            }catch( ServerBloxException e ){
                appContext.log( LogFile.ERROR, appContext.getString( "ERROR_RESTORE_BOOKMARK", new Object[]{ name } ), e );
                e.printStackTrace();
            }

            return false;
        }
    }
}
