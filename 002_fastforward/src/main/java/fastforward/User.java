package fastforward;

/**
 * This interface provides information about the current logged on user.
 * It supports the retrieval of whether the user is an administrator, group 
 * membership, and any user specific parameters.
 *
 */
public interface User extends ParameterSupport {
	/**
	 * Returns the name of the logged on user.
	 */
	String getName();
	
	/**
	 * Returns <code>true</code> if the user has administrator rights in the system.
	 * @see User#isInGroup(String)
	 */
	boolean isAdministrator();
	
	/**
	 * Returns a value indicating whether the user is a member in the specified group.
	 * @param groupName the name of the group to check.
	 * @see User#getGroups()
	 */
	boolean isInGroup( String groupName );
	
	/**
	 * Return an array of the groups to which the user belongs.
	 * @see User#isInGroup(String)
	 */
	String [] getGroups();
	
	/**
	 * Sets the value of a user defined parameter.
	 */
	void setParameter( String name, String value );
	
}
