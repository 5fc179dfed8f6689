// Stand-in for the application server's TreeFormBlox: a tree control whose form value is the selected item's name.
package com.zalnenex.blox.form;

import com.zalnenex.blox.uimodel.core.ModelException;

import java.io.Writer;
import java.util.List;
import java.util.Vector;

public class TreeFormBlox extends FormBlox {
    private Folder root;
    private boolean rootVisible;
    private boolean itemPositioningEnabled;
    private Vector itemDraggedListeners = new Vector();

    public void setRoot(Folder root) throws ModelException {
        this.root = root;
    }

    public void setRootVisible(boolean rootVisible) {
        this.rootVisible = rootVisible;
    }

    public void setItemPositioningEnabled(boolean enabled) {
        itemPositioningEnabled = enabled;
    }

    /** The item (or folder) with this name anywhere in the tree, root included; else null. */
    public Item find(String name) {
        return name == null || root == null ? null : find(root, name);
    }

    private Item find(Item item, String name) {
        if (name.equals(item.getName()))
            return item;
        if (item instanceof Folder) {
            List children = ((Folder) item).getChildren();
            for (int i = 0; i < children.size(); i++) {
                Item found = find((Item) children.get(i), name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    public void setSelected(Item item) {
        setSelected(item == null ? null : item.getName());
    }

    public void setSelected(String name) {
        setFormValues(name == null ? null : new String[] {name});
    }

    public Item getSelectedItem() {
        return find(getFormValue());
    }

    public void addItemDraggedEventListener(ItemDraggedEventListener listener) {
        itemDraggedListeners.addElement(listener);
    }

    /**
     * Host call: the user clicked this item (null: clicked away from every item). The selection
     * changes and the listeners get the form event.
     */
    public void hostSelect(String name) throws Exception {
        Item item = find(name);
        if (name != null && item == null)
            throw new IllegalArgumentException("No item " + name + " in " + getBloxName());
        setSelected(item);
        fireFormEvent();
    }

    /**
     * Host call: the user dragged an item into a folder at a position (index among the folder's
     * children). Allowed only when item positioning is on and the item is draggable; the
     * listeners get the drag event and rebuild the tree.
     */
    public void hostDrag(String itemName, String folderName, int position) {
        Item item = find(itemName);
        Item folder = find(folderName);
        if (item == null || !(folder instanceof Folder))
            throw new IllegalArgumentException("No item " + itemName + " or folder " + folderName + " in " + getBloxName());
        if (!itemPositioningEnabled || !item.isDraggable())
            throw new IllegalStateException(itemName + " cannot be dragged in " + getBloxName());
        // A browser's tree drops no item onto itself or below it, nor past the folder's end (the
        // item leaves its own folder first): such drops are refused and change nothing.
        boolean below = false;
        for (Item f = folder; f != null; f = f.parent)
            below |= f == item;
        if (below || position > ((Folder) folder).getChildren().size() - (item.parent == folder ? 1 : 0)) {
            System.out.println("drop refused: " + itemName + " cannot go into " + folderName + " at " + position);
            return;
        }
        ItemDraggedEvent event = new ItemDraggedEvent(item, (Folder) folder, position);
        Object[] l = itemDraggedListeners.toArray();
        for (int i = 0; i < l.length; i++)
            ((ItemDraggedEventListener) l[i]).itemDragged(event);
    }

    /** One line per item, indented by depth; the selected item is marked. */
    protected void renderContent(Writer out) throws Exception {
        out.write(getBloxName() + ":\n");
        if (root == null)
            return;
        if (rootVisible) {
            renderItem(out, root, "  ");
        } else {
            for (int i = 0; i < root.getChildren().size(); i++)
                renderItem(out, (Item) root.getChildren().get(i), "  ");
        }
    }

    private void renderItem(Writer out, Item item, String indent) throws Exception {
        out.write(indent + (item instanceof Folder ? "+ " : "- ") + item.getName() + ": " + item.label
                  + (item.isDraggable() ? " (draggable)" : "")
                  + (item.getName().equals(getFormValue()) ? "  <selected>" : "") + "\n");
        if (item instanceof Folder) {
            List children = ((Folder) item).getChildren();
            for (int i = 0; i < children.size(); i++)
                renderItem(out, (Item) children.get(i), indent + "  ");
        }
    }

    public static class Item {
        private String name;
        String label;
        private String href;
        private String target;
        private Object userObject;
        private boolean draggable;
        Folder parent;

        public Item(String name, String label, String description, String href, String target) {
            this.name = name;
            this.label = label;
            this.href = href;
            this.target = target;
        }

        public String getName() {
            return name;
        }

        public String getHref() {
            return href;
        }

        public String getTarget() {
            return target;
        }

        public Object getUserObject() {
            return userObject;
        }

        public void setUserObject(Object userObject) {
            this.userObject = userObject;
        }

        public boolean isDraggable() {
            return draggable;
        }

        public void setDraggable(boolean draggable) {
            this.draggable = draggable;
        }
    }

    public static class Folder extends Item {
        private Vector children = new Vector();

        public Folder(String name, String label, String description, String href, String target) {
            super(name, label, description, href, target);
        }

        public Folder(String name, String label, String description, String href, String target, Object userObject) {
            this(name, label, description, href, target);
            setUserObject(userObject);
        }

        /** An item has one parent: adding it here takes it out of its old folder. */
        public void add(Item item) {
            if (item.parent != null)
                item.parent.children.removeElement(item);
            children.addElement(item);
            item.parent = this;
        }

        public List getChildren() {
            return children;
        }

        /** The console shows every folder open. */
        public void setExpanded(boolean expanded) {
        }
    }

    public static interface ItemDraggedEventListener {

        public void itemDragged(ItemDraggedEvent event);
    }

    public static class ItemDraggedEvent {
        private Item item;
        private Folder toParent;
        private int position;

        public ItemDraggedEvent(Item item, Folder toParent, int position) {
            this.item = item;
            this.toParent = toParent;
            this.position = position;
        }

        public Item getItem() {
            return item;
        }

        public Folder getToParent() {
            return toParent;
        }

        public int getPosition() {
            return position;
        }
    }
}
