// Stand-in for the application server's repository User: a user of the user store with groups and roles.
package com.zalnenex.blox.repository;

public class User {
    private String[] groupNames;
    private String[] roleNames;

    public User(String[] groupNames, String[] roleNames) {
        this.groupNames = groupNames;
        this.roleNames = roleNames;
    }

    public String[] getGroupNames() {
        return groupNames;
    }

    public boolean isInRole(String role) {
        for (int i = 0; i < roleNames.length; i++) {
            if (roleNames[i].equals(role))
                return true;
        }
        return false;
    }
}
