/*
 * Converts a configuration's NavigationTree into TreeFormBlox Folder and Item nodes for display.
 * createTree and createAdminNavTree both go through createRootFolder into the recursive
 * copyNavigationTree; they differ in which navigation root they read and whether nodes are
 * draggable. createGroupTree calls createTree once per group configuration and hangs each result
 * under one shared root folder.
 */
package fastforward;

import com.zalnenex.blox.form.TreeFormBlox.Folder;
import com.zalnenex.blox.form.TreeFormBlox.Item;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class TreeFormBloxHelper {

    public TreeFormBloxHelper() {
    }


    /**
     * @param configurations the group configurations
     * @param user
     * @param resources
     */
    public Folder createGroupTree(GroupConfiguration[] configurations, User user, FastForwardResourceBundle resources) {
        // The root's label and description come from the resource bundle, and its href and target
        // are null.
        Folder root = new Folder(resources.getString("GROUP_REPORT_LABEL"), resources.getString("GROUP_REPORT_DESC"), resources.getString("GROUP_REPORT_DESC"), null, null);
        for (int i = 0; i < configurations.length; i++) {
            GroupConfiguration conf = configurations[i];
            // Configurations with no reports are skipped entirely, so they add no folder under the
            // root.
            if (conf.getReports().size() > 0) {
                Folder configurationTree = createTree(conf, user, resources);
                // The built tree is re-wrapped so its label becomes the group name and its
                // description "<group> Group Reports" (group "Sales" gives "Sales Group Reports"),
                // while the id, href, target and user object are kept from the built tree.
                Folder folder = new Folder(configurationTree.getName(), conf.getGroup(), new StringBuffer().append(conf.getGroup()).append(" Group Reports").toString(), configurationTree.getHref(), configurationTree.getTarget(), configurationTree.getUserObject());
                // Children are copied into a separate list first, so the loop reads a snapshot
                // rather than the built tree's live child list.
                List children = new Vector();
                children.addAll(configurationTree.getChildren());

                for (int j = 0; j < children.size(); j++) {
                    Item item = (Item) children.get(j);
                    folder.add(item);
                }
                root.add(folder);
            }
        }
        // When no group contributed a folder, a single "NoReports" folder replaces the root.
        if (root.getChildren().isEmpty()) {
            root = new Folder("NoReports", resources.getString("NO_REPORTS_AVAILABLE"), resources.getString("NO_REPORTS_AVAILABLE"), null, null);
        }
        return root;
    }

    public Folder createTree(IConfiguration configuration, User user, FastForwardResourceBundle resources) {
        // The root is read for the given user, and a null result is replaced by a childless
        // placeholder folder labelled from the resource bundle.
        NavigationTree.Folder rootFolder = configuration.getNavigationTree().getNavigationRoot(user);
        if (rootFolder == null) {
            rootFolder = new NavigationTree.Folder("NoReports", resources.getString("NO_REPORTS_AVAILABLE"), null);
        }
        return createRootFolder(rootFolder, false, configuration);
    }

    public Folder createAdminNavTree(IConfiguration configuration, FastForwardResourceBundle ffResources) {
        // Reads the navigation root without a user and marks every copied node draggable.
        return createRootFolder(configuration.getNavigationTree().getNavigationRoot(), true, configuration);
    }

    private Folder createRootFolder(NavigationTree.Item reportTree, boolean draggable, IConfiguration configuration) {
        return copyNavigationTree(reportTree, null, draggable, configuration);
    }

    /**
     * Copies the NavigationTree values into the current folder.
     * Returns the new folder for a folder node, otherwise the given parent.
     */
    private Folder copyNavigationTree(NavigationTree.Item reportTree, Folder parent, boolean draggable, IConfiguration configuration) {
        // Both calls return null in this class, so every copied node gets a null href and target.
        String href = getHref(reportTree);
        String target = getTarget(reportTree);
        // A folder is attached to its parent and then filled by recursing over its children in
        // list order. The recursive calls' return values are ignored because each child attaches
        // itself to the folder passed in.
        if (reportTree instanceof NavigationTree.Folder) {
            Folder folder = new Folder(reportTree.getId(), reportTree.getLabel(), reportTree.getDescription(), href, target);
            if (parent != null) {
                parent.add(folder);
            }
            folder.setDraggable(draggable);
            List children = ((NavigationTree.Folder) reportTree).getChildren();
            Iterator iterator = children.iterator();
            while (iterator.hasNext()) {
                NavigationTree.Item childTree = (NavigationTree.Item) iterator.next();
                copyNavigationTree(childTree, folder, draggable, configuration);
            }
            return folder;
        } else {
            // Leaf items carry, as their user object, the configuration's report with the same id,
            // while folders get none.
            Item item = new Item(reportTree.getId(), reportTree.getLabel(), reportTree.getDescription(), href, target);
            item.setUserObject(configuration.getReport(reportTree.getId()));
            if (parent != null) {
                parent.add(item);
            }
            item.setDraggable(draggable);
            // Returning the parent means a root that is a leaf makes createRootFolder return null.
            return parent;
        }
    }

    public String getHref(NavigationTree.Item fastForwardTree) {
        return null;
    }

    public String getTarget(NavigationTree.Item fastForwardTree) {
        return null;
    }

    protected NavigationTree.Item getTopLevelRoot(NavigationTree.Item reportTree) {
        // Follows getParent links until a node reports itself as root, and returns the given node
        // unchanged when it already is the root.
        while (!reportTree.isRoot()) {
            reportTree = reportTree.getParent();
        }
        return reportTree;
    }
}
