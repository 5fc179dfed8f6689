package fastforward;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * NavigationTree is the data structure that we use to represent the user's report hierarchy.
 * In Other words, it is the UI representation of the report list the user's sees.
 */
public class NavigationTree 
{
    public static final String PUBLIC_ROOT_ID = "publicNavigation";
    public static final String PRIVATE_ROOT_ID = "privateNavigation";
    public static final String GROUP_ROOT_ID = "groupNavigation";
    private Folder root;

    public NavigationTree() {}

    public Folder getNavigationRoot() {
        return root;
    }

    public void setNavigationRoot(Folder r) {
        root = r;
    }

    /**
     * Get the navigation root that contains only items that are accessable
     * to the given user.
     */
    public Folder getNavigationRoot(User user) {
        if (user == null) 
            throw new IllegalArgumentException("User cannot be null");
        // Builds a filtered copy and leaves the stored tree untouched. Returns null when the user
        // cannot see the root or nothing under it survives.
        return filterNavigation(null, user, root);
    }

    /* clone the tree given the user to filter out unauthorized folders */
    private Folder filterNavigation(Folder parent, User user, Item child) {
        if (child.isFolder()) {
            Folder folder = (Folder)child;
            Acl acl = folder.getAcl();
            if (acl == null || acl.hasAccess(user)) {
                Folder newParent = new Folder();
                // copyTo takes only id, label and description. The copy has no Acl and gets its
                // children from the loop below.
                folder.copyTo(newParent);
                Iterator it = folder.getChildren().iterator();
                while (it.hasNext()) {
                    filterNavigation(newParent, user, (Item)it.next());
                }
                
                // The purpose is to remove the folder if there are no children to it
                // or if the children list is empty.
                if (!folder.getChildren().isEmpty() && newParent.collectItems().size() != 0) {
                    if (parent != null)
                        parent.add(newParent);
                    return newParent;
                }
            } 
        } else {
            Item newChild = new Item();
            child.copyTo(newChild);
            parent.add(newChild);
        }
        return parent;
    }

    /** 
     * Find the folder or item with the given id.
     */
    public Item find(String nodeid) {
        // Folders are searched first, so a folder wins over an item with the same id.
        Folder folder = findFolder(nodeid);
        return (folder != null) ? folder : findItem(nodeid);
    }

    /** 
     * Find the folder with the given id.
     */
    public Folder findFolder(String nodeid) {
        return root.findFolder(nodeid);
    }

    /**
     * Find the item with the given id.
     */
    public Item findItem(String nodeid) {
        return root.findItem(nodeid);
    }

    /**
     * Tries "Report1", "Report2" and so on, or "<user>_Report<n>" when a user name is given, and
     * returns the first id no item uses. With Report1 and Report2 taken, the result is Report3.
     * Only item ids are checked, not folder ids.
     */
    private String getUniqueItemId(String userName) {
        int i = 1;
        String nodeid = (userName == null) ? "Report" + i : userName + "_Report" + i; 
        while (root.findItem(nodeid) != null) {
            i++;
            nodeid = (userName == null) ? "Report" + i : userName + "_Report" + i; 
        }
        return nodeid;
    }

    /**
     * Same counting scheme as item ids, but checked against folders only, the root included.
     */
    private String getUniqueFolderId() {
        int i = 1;
        String nodeid = "Folder" + i; 
        while (findFolder(nodeid) != null) {
            i++;
            nodeid = "Folder" + i; 
        }
        return nodeid;
    }

    /**
     * Create a new folder and add it to the specified parent.
     */
    public Folder createNewFolder(Folder parent) {
        String nodeid = getUniqueFolderId();
        Folder newFolder = new Folder(nodeid, nodeid, null);
        if (parent != null) 
            parent.add(newFolder);
        else
            root.add(newFolder);
        return newFolder;
    }

    /**
     * Create a new blank item and add it to the specified parent.
     */
    public Item createNewItem(Folder parent) {
        return createNewItem(parent, null);
    }

    public Item createNewItem(Folder parent, String userName) {
        String nodeid = getUniqueItemId(userName);
        Item newItem = new Item(nodeid, nodeid, null);
        if (parent != null) 
            parent.add(newItem);
        else
            root.add(newItem);
        return newItem;
    }

    /**
     * Move an item to the specified index into the specified parent.
     */
    public void move(Item item, Folder newParent, int index) {
        item.getParent().delete(item);
        newParent.insertReport(item, index);
    }

    public void prettyPrint() {
        root.prettyPrint(0);
    }

    /**
     * Tree node for a single item.
     */
    public static class Item {
        private String id;
        private String label;
        private String description;
        private Folder parent;
    
        public Item() {}

        public Item(String id, String label, String description) {
            this.id = id;
            this.label = label;
            this.description = description;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setParent(Folder parent) {
            this.parent = parent;
        }

        public Folder getParent() {
            return parent;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
                
        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Copies id, label and description only. The parent is not copied.
         */
        public void copyTo(Item target) {
            target.setId(getId());
            target.setLabel(getLabel());
            target.setDescription(getDescription());
        }

        /**
         * Also true for a node that was never added to a folder.
         */
        public boolean isRoot() {
            return parent == null;
        }

        public  boolean isFolder() {
            return false;
        }

        /**
         * Leaves this node's parent reference set after removal.
         */
        public void delete() {
            parent.delete(this);
        }

        public void prettyPrint(int spaceCount) {
            for (int i = 0; i < spaceCount; i++) {
                System.out.print("  ");
            }
            System.out.println(getId() + " " + getLabel() + " " + this);
        }
    }

    public static class Folder extends Item {
        private Vector children;
        private Acl acl;

        public Folder() {
            super();
            children = new Vector();
        }
        
        public Folder(String id, String label, String description) {
            super(id, label, description);
            children = new Vector();
        }
    
        public void add(Folder node) {
            children.addElement(node);
            node.setParent(this);
        }

        public void add(Item node) {
            children.addElement(node);
            node.setParent(this);
        }

        /**
         * Removes the node from the list but leaves the node's own parent reference unchanged.
         */
        public void delete(Item node) {
            children.remove(node);
        }

        public Acl getAcl() {
            return acl;
        }

        public void setAcl(Acl acl) {
            this.acl = acl;
        }

        /**
         * Get the children for this folder. The children may be Folders or Items.
         * <p/>
         * This list is immutable, meaning you cannot change or attempt to change this 
         * list of children.
         * <p/>
         * Attempting to change the list will cause an UnsupportedOperationException to be thrown.
         */
        public List getChildren() {
            // Read-only view backed by the live list, so later adds and deletes show through it.
            return Collections.unmodifiableList(children);
        }

        /**
         * Get the child given the zero based index.
         */
        public Item getChild(int index) {
            // An index past the end gives null. A negative index throws from Vector.
            if (children.size() < index + 1)
                return null;
            return (Item)children.get(index);
        }

        public boolean isFolder() {
            return true;
        }

        /* find the folder, not the item */
        public Folder findFolder(String nodeid) {
            if (nodeid.equals(getId()))
                return this;
            Iterator it = children.iterator();
            while (it.hasNext()) {
                Item child = (Item)it.next();
                if (!child.isFolder()) continue;
                Folder folder = ((Folder)child).findFolder(nodeid);
                if (folder != null) return folder;
            }
            return null;
        }

        /**
         * Matches items only, depth-first. This folder's own id is never compared.
         */
        public Item findItem(String nodeid) {
            Iterator it = children.iterator();
            while (it.hasNext()) {
                Item child = (Item)it.next();
                if (!child.isFolder()) {
                    if (nodeid.equals(child.getId()))
                        return child;
                    continue;
                }
                Item report = ((Folder)child).findItem(nodeid);
                if (report != null) return report;
            }
            return null;
        }

        /**
         * Every item at any depth, in depth-first order, with folders left out.
         */
        public Vector collectItems() {
            Vector reports = new Vector();
            Iterator it = children.iterator();
            while (it.hasNext()) {
                Item child = (Item)it.next();
                if (!child.isFolder()) {
                    reports.addElement(child);
                    continue;
                }
                reports.addAll(((Folder)child).collectItems());
            }
            return reports;
        }
        
        /**
         * Every folder below this one in pre-order, excluding this folder itself.
         */
        public Vector collectFolders() {
            Vector folders = new Vector();
            Iterator it = children.iterator();
            while (it.hasNext()) {
                Item child = (Item)it.next();
                if (child.isFolder()) {
                    folders.addElement(child);
                    folders.addAll(((Folder)child).collectFolders());
                }
            }
            return folders;
        }

        public void prettyPrint(int spaceCount) {
            super.prettyPrint(spaceCount);
            Iterator it = children.iterator();
            while (it.hasNext()) {
                Item child = (Item)it.next();
                child.prettyPrint(spaceCount+1);
            }
        }

        /* -1 means add to the end of the list */
        public void insertReport(Item node, int index) {
            if (index >= 0)
                children.insertElementAt(node, index);
            else
                children.addElement(node);
            node.setParent(this);
        }
    }
}
