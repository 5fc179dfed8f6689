/*
 * Wraps a repository handle to read, write and delete per-user and per-group configuration
 * documents, and exposes the user's repository properties as single-valued parameters. init must
 * run first: it stores the handle and reads the "Name" property, and the user-file methods do
 * nothing or return null while that name is null. Each file path is the context path, the platform
 * separator and a fixed file name. Group lookups create a new AdminBlox on each call and use the
 * "Guest" account when the name is null.
 */
package fastforward;

import com.zalnenex.blox.AdminBlox;
import com.zalnenex.blox.IRepositoryBlox;
import com.zalnenex.blox.ServerBloxException;

import java.io.File;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Object represeting a FastFoward user.
 */
public class UserImpl implements ParameterSupport, User {

	/**
	 * Appended to the context path with File.separator; for example, context path "ctx" on a
	 * Unix-like system gives "ctx/userconfig".
	 */
	public static final String USER_XML_FILE = "userconfig";
    public static final String GROUP_XML_FILE = "groupconfig";

    /**
     * Set from the "Name" user property in init; stays null if that lookup throws.
     */
    private String name;

	private IRepositoryBlox repoBlox;
    
    
    /**
     * False unless setIsAdministrator changes it.
     */
    private boolean isAdministrator = false;

	public void init(IRepositoryBlox repoBlox) {
		this.repoBlox = repoBlox;
		try {
			// A failure is only printed, so init still returns and the name stays null.
			name = this.repoBlox.getUserProperty("Name");
		} catch (ServerBloxException e) {
			e.printStackTrace();
		}
	}
	
	public String getName() {
		return this.name;
	}

    /**
     * Delete the user specific xml file
     */
    public void deleteConfigFile(String contextPath) throws ServerBloxException {
        if (name != null) {
            // The delete runs only after an exists check, so a missing file is skipped without
            // error.
            if (repoBlox.exists(0, name, contextPath + File.separator + USER_XML_FILE, 4))
                repoBlox.delete(0, name, contextPath + File.separator + USER_XML_FILE, 4);
        }
    }

    /**
     * Delete the group specific xml file
     */
    public void deleteConfigFile(String groupName, String contextPath) throws ServerBloxException {
        if (groupName != null) {
            if (repoBlox.exists(2, groupName, contextPath + File.separator + GROUP_XML_FILE, 4))
                repoBlox.delete(2, groupName, contextPath + File.separator + GROUP_XML_FILE, 4);
        }
    }

    /**
     * Read the user specific xml file
     */
    public Document readConfigFile(String contextPath) throws ServerBloxException {
        if (name != null) {
            // Null comes back both for a null name and for a missing file;
            // UserConfiguration.readConfig builds a default configuration in either case.
            if (repoBlox.exists(0, name, contextPath + File.separator + USER_XML_FILE, 4))
                return (Document) repoBlox.load(0, name, contextPath + File.separator + USER_XML_FILE, 4);
        }
        return null;
    }

    /**
     * Read the group specific xml file
     */
    public Document readConfigFile(String groupName, String contextPath) throws ServerBloxException {
        if (groupName != null) {
            if (repoBlox.exists(2, groupName, contextPath + File.separator + GROUP_XML_FILE, 4))
                return (Document) repoBlox.load(2, groupName, contextPath + File.separator + GROUP_XML_FILE, 4);
        }
        return null;
    }

    /**
     * Write user specific xml to the file
     */
    public void saveConfigFile(Document doc, String contextPath) throws ServerBloxException {
        if (name != null) {
            // Unlike read and delete, no exists check is made before saving.
            repoBlox.save(0, name, contextPath + File.separator + USER_XML_FILE, doc, 4);
        }
    }

    /**
     * Write group specific xml to the file
     */
    public void saveConfigFile(String groupName, Document doc, String contextPath) throws ServerBloxException {
        if (groupName != null) {
            repoBlox.save(2, groupName, contextPath + File.separator + GROUP_XML_FILE, doc, 4);
        }
    }
        
    protected void setIsAdministrator(boolean isAdministrator) {
        this.isAdministrator = isAdministrator;
    }

	//Implementation of ParameterSupport	
	public void setParameter(String key, String value)
	{
		try {
			this.repoBlox.setUserProperty(key, value);
		} catch (ServerBloxException e) {
			// Repository failures become unchecked exceptions that carry only the message text.
			throw new RuntimeException(e.getMessage());
		}
	}
	/**
	 * This method is not supported.
	 * Use <code>setParameter(String, String) instead</code>.
	 */
	public void setParameter(String key, String[] value)
	{
		// Properties hold one string per key, so this overload throws for every input.
		throw new IllegalArgumentException("Not Supported");
	}

	public String getParameter(String key)
	{
		try {
			return this.repoBlox.getUserProperty(key);
		} catch (ServerBloxException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	public String getParameter(String key, String defaultValue)
	{
		try {
			String value = this.repoBlox.getUserProperty(key);
			// A null property means unset and yields the default; an empty string is returned as
			// stored.
			if (value != null)
				return value;
			else
				return defaultValue;
		} catch (ServerBloxException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	public String[] getParameterValues(String key)
	{
		// Always a one-element array; if the property is unset, that element is null.
		return new String[] {this.getParameter(key)};
	}

	public String[] getParameterNames()
	{
		Map properties = null;
		String[] names = null;
		try {
			properties = this.repoBlox.getUserPropertyMap();
			// The array is sized to the map, so toArray fills it in place; the order follows the
			// key set's iteration.
			names = new String[properties.size()];
			return (String[]) properties.keySet().toArray(names);
		} catch (ServerBloxException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	public String[] getGroups() {
		com.zalnenex.blox.repository.User user = null;
		AdminBlox adminBlox;
		try {
			adminBlox = new AdminBlox();
			// A null name falls back to the "Guest" account.
			if(name!=null)
				user = adminBlox.getUser(name);
			else //if the name is null, then get the Guest's groups.
				user = adminBlox.getUser("Guest");
			return user.getGroupNames();
		} catch (ServerBloxException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	
	public boolean isInGroup(String groupName) {
		
		com.zalnenex.blox.repository.User user = null;
		String [] groupNames = null;
		try {
			AdminBlox adminBlox = new AdminBlox();
			if(name!=null) {
				user = adminBlox.getUser(name);
			} else { 
			   //if the name is null, then get the Guest's groups.
				user = adminBlox.getUser("Guest");
			}

			groupNames = user.getGroupNames();
		} catch (Exception e) { 
			return false;
		}

		for (int i=0; i< groupNames.length;i++)
		{
			// Case-insensitive, so "Admins" matches "admins".
			if (groupNames[i].equalsIgnoreCase(groupName))
			{
				return true;
			}
		}
		return false;
	}
    public boolean isAdministrator() {
        return this.isAdministrator;
    }
}
