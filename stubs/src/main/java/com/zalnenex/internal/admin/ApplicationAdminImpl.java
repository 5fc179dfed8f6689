// Stand-in for the application server's ApplicationAdminImpl: the admin view of an installed application.
package com.zalnenex.internal.admin;

import com.zalnenex.blox.repository.Application;
import com.zalnenex.server.application.ApplicationManager;

public class ApplicationAdminImpl implements Application {

    /** No caller reads the admin view, so the stand-in keeps nothing. */
    public ApplicationAdminImpl(String name, ApplicationManager manager) {
    }
}
