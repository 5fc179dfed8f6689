/*
 * Drives whole sessions through the console on copied application and server-home folders, then
 * checks what was printed and logged. Covered are the start screen, a broken configuration, the
 * public, private and group tabs per user, and the admin button. store writes a user or group
 * configuration into the copied repository before a session reads it.
 */
package fastforward;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * Through the session console: session start, the navigation tabs and their trees.
 */
public class SessionStartTest extends SessionTestCase {
    /**
     * The output expected for each tab switch puts this client command line immediately before the
     * redrawn tabs.
     */
    static final String POLL = "client command: if (typeof(callback)!='undefined'){callback.pollUI();}\n";

    /**
     * The bracketed tab is the selected one. Public is selected at start, and the log holds
     * exactly two CRLF lines, one for the start and one for the end.
     */
    @Test public void startShowsTheSessionAndLogsItsStartAndEnd() throws Exception {
        String out = session("bob", "quit\n");
        assertTrue(out, out.startsWith("tabs: [Public]  Private  Group\nffwdNavigationBlox:\n    + publicNavigation: Reports\n"));
        assertTrue(out, out.contains("\ntoolbar: save [Save As] (disabled)\n"));
        assertTrue(out, out.contains("\nhelp toolbar: feedback [Feedback]\n  help [Help]\ntitle: \ndescription: \nhelp link: \n"
                + "page: FastForward Sample Reports, logo zalnenex.gif, footer FastForward sample application\n"));
        assertTrue(out, out.endsWith("> session ended\n"));
        String log = file("WEB-INF/fastforward.log");
        assertTrue(log, log.matches("[^\n]*: Session started for user bob\\.\r\n[^\n]*: Session ended for user bob\\.\r\n"));
    }

    /**
     * Each break gives one broken configuration and a text the error must contain. An unknown
     * element inside reports fails validation, and a navigation item naming an undefined report is
     * reported by name.
     */
    @Test public void brokenConfigStopsTheStartWithTheLocalizedError() throws Exception {
        String config = file("WEB-INF/config.xml");
        String[][] breaks = {
            {"<reports>", "<reports><bogus/>", "\"reports\""},
            {"<item id=\"Report4\"", "<item id=\"Report9\" label=\"Lost\"/><item id=\"Report4\"",
                "The navigation names report Report9, which is not among the reports."}};
        for (int i = 0; i < breaks.length; i++) {
            // Every round edits the original text, so only one break is present at a time.
            FileUtils.writeStringToFile(new File(app, "WEB-INF/config.xml"), config.replace(breaks[i][0], breaks[i][1]), "UTF-8");
            String out = session("alice", "show\nquit\n");
            assertTrue(out, out.startsWith("error: Error loading the application configuration "));
            assertTrue(out, out.contains("config.xml.\n  cause: ") && out.contains(breaks[i][2]));
            assertFalse(out, out.contains("tabs:"));
            // The start stops before logging begins, so no log file is created.
            assertFalse(new File(app, "WEB-INF/fastforward.log").exists());
        }
    }

    /**
     * bob's output shows no Finance folder, while alice sees Folder2 with both budget reports.
     */
    @Test public void publicTabHidesTheFinanceFolderFromNonMembers() throws Exception {
        assertFalse(session("bob", "quit\n").contains("Finance"));
        String alice = session("alice", "quit\n");
        assertTrue(alice, alice.contains("\n      + Folder2: Finance\n        - Report3: Budget 2003\n        - Report4: Budget 2004\n"));
    }

    /**
     * Without a stored user configuration the private tab shows the NoReports placeholder. Once
     * one is stored, its root label and item label are shown.
     */
    @Test public void privateTabShowsTheUsersReportsOrNoReports() throws Exception {
        String none = session("alice", "tab private\nquit\n");
        assertTrue(none, none.contains(POLL + "tabs: Public  [Private]  Group\nffwdNavigationBlox:\n    + NoReports: No reports available\ntoolbar:"));
        store("user/alice/FastForward/userconfig", "Report1", "privateNavigation", "My Reports", "My East");
        String mine = session("alice", "tab private\nquit\n");
        assertTrue(mine, mine.contains("[Private]  Group\nffwdNavigationBlox:\n    + privateNavigation: My Reports\n      - Report1: My East\ntoolbar:"));
    }

    /**
     * Each group with a stored configuration becomes a folder labelled with the group name under a
     * Group Reports root. admin's session shows the placeholder instead.
     */
    @Test public void groupTabShowsAFolderPerGroupWithReports() throws Exception {
        store("group/Sales/FastForward/groupconfig", "Sales_Report1", "groupNavigation", "Group Reports", "Team West");
        String alice = session("alice", "tab group\nquit\n");
        assertTrue(alice, alice.contains(POLL + "tabs: Public  Private  [Group]\nffwdNavigationBlox:\n    + Group Reports: Group Reports\n"
                + "      + groupNavigation: Sales\n        - Sales_Report1: Team West\ntoolbar:"));
        String admin = session("admin", "tab group\nquit\n");
        assertTrue(admin, admin.contains("[Group]\nffwdNavigationBlox:\n    + NoReports: No reports available\n"));
    }

    @Test public void onlyTheAdministratorRoleHasTheAdminButton() throws Exception {
        assertFalse(session("alice", "quit\n").contains("admin ["));
        assertTrue(session("admin", "quit\n").contains("\n  excel [Excel] (disabled)\n  admin [Administration]\n"));
    }

    /** A configuration in the server's repository with one report under its root, as a save leaves it. */
    private void store(String path, String id, String root, String rootLabel, String label) throws Exception {
        // The file is a minimal configuration: one report on the sample template and a navigation
        // root holding one item with the same id.
        FileUtils.writeStringToFile(new File(home, "repository/" + path + ".xml"), "<fastforward version=\"1.0\"><reports>"
                + "<report id=\"" + id + "\"><template>sample</template></report></reports><navigation id=\"" + root
                + "\" label=\"" + rootLabel + "\"><item id=\"" + id + "\" label=\"" + label + "\"/></navigation></fastforward>", "UTF-8");
    }
}
