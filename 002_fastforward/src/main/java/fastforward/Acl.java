package fastforward;

/**
 * Access list made of group names with an optional parent. A user must be granted access at every
 * level up the chain.
 */
public class Acl {
   private String name;
   /**
    * An empty group list means open to everyone, not closed.
    */
   private String[] groups = new String[0];

   private Acl parent;

   public String getName() { return name; }

   public void setName(String name) { this.name = name; }

   public String[] getGroups() {
      return groups;
   }

   public void setGroups(String[] groups) {
      this.groups = groups;
   }

   /**
    * A user has access to an ACL if his group is listed as having access to it,
    * if no groups are listed, anybody can access the file.  If this ACL has a parent,
    * the parent's hasAccess is also called to see if the ACL has access to the parent.
    */
   public boolean hasAccess(User user) {
      boolean access = false;

      //
      // See if anybody is allowed
      //
      if (0 == groups.length) {
         access = true;
      }

      //
      // Else see if the user is in one of the required groups
      //
      for (int index = 0; index < groups.length && !access; ++index) {
         if (user.isInGroup(groups[index])) {
            access = true;
         }
      }

      //
      // If we currently have access and are a child, defer to the parent ACL to see if we get access from the parent
      //
      if (access && parent != null) {
         access = parent.hasAccess(user);
      }

      return access;
   }

   public Acl getParent() {
      return parent;
   }

   public Acl(Acl parent) {
      this.parent = parent;
   }
}
