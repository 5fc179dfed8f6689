package fastforward;

import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Saved state information for a dashboard mashup, containing two collections:
 *  - state values for controls
 *  - Blox bookmark names
 */
public class SavedStateData
{
    
	/**
	 * Both lists are searched linearly by name. The setters update an existing entry instead of
	 * adding another, so each control name and each Blox name appears at most once, in insertion
	 * order.
	 */
	private Vector controls = new Vector();
    private Vector bookmarks = new Vector();

    /**
     * Set a single value for a control.
     * @param controlName Name of control
     * @param controlValue Value of control
     */
    public void setControlValue( String controlName, String controlValue )
    {
        // Wraps the single value in a one-element array so both overloads share the add-or-replace
        // path.
        setControlValue( controlName, new String[]{ controlValue } );
    }

    /**
     * Set the values of a control, adding the control if it does not exist.
     * @param controlName Name of control
     * @param controlValues values of control
     */
    public void setControlValue( String controlName, String[] controlValues )
    {
        // Lookup is by exact, case-sensitive name. An existing control has all its values
        // replaced, not appended to.
        Control c = getControl( controlName );
        if( c == null ){
        	controls.add( new Control( controlName, controlValues ) );
        }else{
        	c.setValue( controlValues );
        }
    }
    
    /**
     * Get value of named control
     * @param controlName Name of control
     * @return String value of control, or null
     */
    public String getControlValue( String controlName )
    {
    	Control c = getControl( controlName );
    	if( c != null ){
    		return c.getValue();
    	}
    	return null;
    }

    /**
     * Get all values of named control
     * @param controlName Name of control
     * @return array of String values
     */
    public String[] getControlValues( String controlName )
    {
    	Control c = getControl( controlName );
    	if( c != null ){
    		// The result is a new array built from the stored values. It is null both for an
    		// unknown control and for a control holding no values.
    		return c.getValues();
    	}
    	return null;
    }

    /**
     * Save bookmark name for a Blox.
     * @param bloxName Name of Blox
     * @param bookmarkName Name of bookmark associated with the Blox
     */
    public void setBookmarkName( String bloxName, String bookmarkName )
    {
    	// Same add-or-replace rule as controls. Setting a name for an existing Blox keeps its
    	// report-Blox flag unchanged.
    	Bookmark b = getBookmark( bloxName );
    	if( b == null ){
    		bookmarks.add( new Bookmark( bloxName, bookmarkName ) );
    	}else{
    		b.setBookmarkName( bookmarkName );
    	}
    }

    /**
     * Get bookmark name for a Blox.
     * @param bloxName Name of Blox
     * @return Bookmark name, or null if not defined
     */
    public String getBookmarkName( String bloxName )
    {
    	Bookmark b = getBookmark( bloxName );
    	if( b != null ){
    		return b.getBookmarkName();
    	}
    	return null;
    }

    /**
     * Get Control structure with given name.
     * @param controlName Name of control
     * @return Control structure, or null if not found
     */
    private Control getControl( String controlName )
    {
    	for( int i=0; i<controls.size(); i++ ){
    		Control c = (Control)controls.elementAt( i );
    		// The comparison is called on the stored name, so every stored control must have a
    		// non-null name.
    		if( c.getName().equals( controlName ) ){
    			return c;
    		}
    	}
    	return null;
    }

    /**
     * Get Bookmark structure with given Blox name.
     * @param bloxName Name of Blox
     * @return Bookmark structure, or null if not found
     */
    protected Bookmark getBookmark( String bloxName )
    {
    	for( int i=0; i<bookmarks.size(); i++ ){
    		Bookmark b = (Bookmark)bookmarks.elementAt( i );
    		if( b.getBloxName().equals( bloxName ) ){
    			return b;
    		}
    	}
    	return null;
    }

    /**
     * Get all Bookmarks
     * @return Bookmark[] array of Bookmark objects associated with this SavedStateData
     */
    public Bookmark[] getBookmarks()
    {
    	Bookmark[] b = new Bookmark[ bookmarks.size() ];
    	return (Bookmark[])bookmarks.toArray( b );
    }

    /**
     * Get all Controls
     * @return Control[] array of Control objects associated with this SavedStateData
     */
    public Control[] getControls()
    {
    	Control[] c = new Control[ controls.size() ];
    	return (Control[])controls.toArray( c );
    }

    /**
     * Get all Bookmarks associated with ReportBloxes
     * @return array of Bookmark objects
     */
    protected Bookmark[] getReportBloxBookmarks()
    {
    	// Keeps the original bookmark order and returns an empty array, never null, when no
    	// report-Blox bookmarks exist.
    	Vector v = new Vector();
    	Bookmark[] bList = getBookmarks();
    	for( int i=0; i<bList.length; i++ ){
    		Bookmark b = bList[ i ];
    		if( b.isReportBlox() ){
    			v.add( b );
    		}
    	}
    	Bookmark[] rbList = new Bookmark[ v.size() ];
    	return (Bookmark[])v.toArray( rbList );
    }

    /**
     * Given an XML document representing saved state data, initialize named values.
     * @param savedState DOM Node containing saved state data
     */
    protected void parse( Node savedState ) throws TransformerException
    {
	    // Process XML for controls
	    NodeList controlList = XPathAPI.selectNodeList( savedState, "controls/control" );
	    // Children are read by position. Each control's first child must wrap the name text and
	    // its second the value text, with no whitespace text nodes between elements. Only one
	    // value per control is read. An empty value element, as an empty value is saved, gives "".
	    for( int i=0; controlList != null && i<controlList.getLength(); i++ ){
	    	Node control = controlList.item( i );
	    	Node name = control.getChildNodes().item( 0 ).getChildNodes().item( 0 );
	    	Node value = control.getChildNodes().item( 1 ).getChildNodes().item( 0 );
	    	setControlValue( name.getNodeValue(), value != null ? value.getNodeValue() : "" );
	    }

	    // Process XML for Blox bookmarks
	    NodeList bookmarkList = XPathAPI.selectNodeList( savedState, "bookmarks/blox" );
	    for( int i=0; bookmarkList != null && i<bookmarkList.getLength(); i++ ){
	    	Node blox = bookmarkList.item( i );
	    	Node bloxNameNode = blox.getChildNodes().item( 0 ).getChildNodes().item( 0 );
	    	Node bookmarkNode = blox.getChildNodes().item( 1 ).getChildNodes().item( 0 );
	    	setBookmarkName( bloxNameNode.getNodeValue(), bookmarkNode.getNodeValue() );
	    	// The third child is optional. When present, only the exact text "true" marks the
	    	// bookmark as a report Blox; any other text sets the flag to false.
	    	Node isReportBloxNode = blox.getChildNodes().item( 2 );
	    	if( isReportBloxNode != null ){
	    		// Cannot be null here, because setBookmarkName has just added or updated the entry
	    		// for this name.
	    		getBookmark( bloxNameNode.getNodeValue() ).setReportBlox( "true".equals( isReportBloxNode.getChildNodes().item( 0 ).getNodeValue() ) );
	    	}
	    }
    }

    /**
     * Class to hold Bookmark information
     */
	static class Bookmark
	{
		
	    private String bloxName;
	    private String bookmarkName;
	    private boolean isReportBlox = false;
	    
	    public Bookmark()
	    {
	    }
	    
	    public Bookmark( String bloxName, String bookmarkName )
	    {
	    	this.bloxName = bloxName;
	    	this.bookmarkName = bookmarkName;
	    }
	    
	    public String getBloxName()
	    {
	        return bloxName;
	    }
	    
	    public void setBloxName( String bloxName )
	    {
	        this.bloxName = bloxName;
	    }
	    
	    public String getBookmarkName()
	    {
	        return bookmarkName;
	    }
	    
	    public void setBookmarkName( String bookmarkName )
	    {
	        this.bookmarkName = bookmarkName;
	    }
	    
	    public boolean isReportBlox()
	    {
	    	return isReportBlox;
	    }

	    public void setReportBlox( boolean flag )
	    {
	    	isReportBlox = flag;
	    }
	}
	
    /**
     * Class to hold Control information
     */
	static class Control
	{
		
	    private String name;
	    private Vector values = new Vector();
	    
	    public Control()
	    {
	    }
	    
	    public Control( String name, String value )
	    {
	    	this.name = name;
	    	values.add( value );
	    }
	    
	    public Control( String name, String[] values )
	    {
	    	this.name = name;
	    	for( int i=0; i<values.length; i++ ){
	    		this.values.add( values[i] );
	    	}
	    }
	    
	    public String getName()
	    {
	        return name;
	    }
	    
	    public void setName( String name )
	    {
	        this.name = name;
	    }
	    
	    public String getValue()
	    {
	        // An empty list yields null rather than an empty string.
	        if( values.size() == 0 ){
	        	return null;
	        }else{
	        	return (String)values.get( 0 );
	        }
	    }
	    
	    public String[] getValues()
	    {
	        if( values.size() == 0 ){
	        	return null;
	        }else{
	        	return (String[])values.toArray( new String[ values.size() ] );
	        }
	    }
	    
	    public void setValue( String value )
	    {
	        values.clear();
	        values.add( value );
	    }
	    
	    /**
	     * Replaces the whole list. A zero-length array leaves the control with no values, so
	     * getValue and getValues then return null.
	     */
	    public void setValue( String[] v )
	    {
	        values.clear();
	        for( int i=0; i<v.length; i++ ){
	        	values.add( v[i] );
	        }
	    }
	}
}
