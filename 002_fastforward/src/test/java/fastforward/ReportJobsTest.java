/*
 * Tests the report page through the session console of SessionTestCase: opening reports, the
 * toolbar actions, saving as private or group reports, deleting, and the admin button.
 * session(user, script) runs a scripted session and returns its printed output, and each session
 * sees the reports that earlier sessions in the same test saved. context() starts a session the
 * same way but returns its AppContextImpl, so a test can call the report, saved state and UI
 * control objects directly. alice and bob belong to different groups, and the tests rely on that
 * for visibility, ownership and access checks.
 */
package fastforward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnenex.blox.Blox;
import com.zalnenex.blox.BookmarkableBlox;
import com.zalnenex.blox.ReportBlox;
import com.zalnenex.blox.filter.BookmarkSaveEvent;
import com.zalnenex.blox.filter.BookmarkSaveFilter;
import com.zalnenex.blox.repository.Bookmark;
import com.zalnenex.blox.uimodel.core.MessageBox;
import com.zalnenex.blox.uimodel.core.ModelDispatcher;
import com.zalnenex.server.console.SessionConsole;

import java.io.File;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** Open a report, the toolbar, save as, delete, the admin button. */
public class ReportJobsTest extends SessionTestCase {
    /** alice saves Report1 with Region West as a private report and as a Sales group report. */
    private static final String SAVE = "open Report1\nset Region West\nclick save\ntype editName My West\nclick ok\n"
            + "click save\npick visibility 2\nclick ok\n";

    /**
     * A public report opens through a report.jsp URL carrying its type, theme and render. Delete
     * stays disabled for a public report.
     */
    @Test public void openReport() throws Exception {
        String out = session("alice", "select Report1\nopen Report1\n");
        assertTrue(out, out.contains("callback.showReport('http://localhost/FastForward/report.jsp"
                + "?report=Report1&type=public&theme=coleman&render=dhtml')"));
        assertTrue(out, out.contains("- Report1: Sales East  <selected>"));
        assertTrue(out, out.contains("title: Loading Sales East..."));
        assertTrue(out, out.contains("toolbar: save [Save As]\n  delete [Delete] (disabled)\n  email [Email]\n"
                + "  print [Print]\n  excel [Excel]\n"));
        assertTrue(out, out.contains("<td width=\"80%\">Region: East</td>"));
        assertTrue(out, out.contains("title: Sales East\ndescription: Sales of the East region in 2004\n"
                + "help link: Help for this report -> templates/sample/help.html (target help)\n"));
    }

    @Test public void openReportErrors() throws Exception {
        // Each open fails differently: no name, a bad type, a group report without a group, a
        // group bob is not in, and Report3 behind the Finance ACL. No report starts loading.
        String out = session("bob", "open\nopen Report1 other\nopen Report1 group\n"
                + "open Report1 group Finance\nopen Report3\n");
        assertTrue(out, out.contains("error: java.lang.IllegalStateException: The request does not name a report."));
        assertTrue(out, out.contains("IllegalArgumentException: The report type must be public, private or group."));
        assertTrue(out, out.contains("IllegalArgumentException: A group report request must name its group."));
        // Not in the group, then behind the Finance ACL.
        assertTrue(out, out.contains("error: fastforward.NoAccessException: Server message -12301: Report1"));
        assertTrue(out, out.contains("error: fastforward.NoAccessException: Server message -12301: Report3"));
        assertFalse(out, out.contains("title: Loading"));
    }

    @Test public void toolbar() throws Exception {
        // Help opens help_en.html only when that file exists in the app folder.
        FileUtils.writeStringToFile(new File(app, "help/help_en.html"), "help", "UTF-8");
        String out = session("alice", "open Report1\nclick email\nclick excel\nclick print\nclick feedback\nclick help\n");
        assertTrue(out, out.contains("browser window: mailto:?subject=Sales East&body=http%3A%2F%2Flocalhost"
                + "%2FFastForward%2Fmailreport.jsp%3Freport%3DReport1%26type%3Dpublic%26theme%3Dcoleman"
                + "%26render%3Ddhtml%26mail%3Dtrue\n"));
        assertTrue(out, out.contains("browser window: http://localhost/FastForward/excel.jsp?report=Report1"
                + "&type=public&theme=coleman&render=xls (target ExcelWindow)"));
        assertTrue(out, out.contains("browser window: http://localhost/FastForward/print.jsp?report=Report1"
                + "&type=public&theme=coleman&render=printer (target PrintWindow)"));
        assertTrue(out, out.contains("browser window: mailto:admin@example.com (target PrintWindow)"));
        assertTrue(out, out.contains("browser window: help/help_en.html (target HelpWindow)"));

        // With the admin email removed and a MailtoSubject parameter added, email uses that
        // subject and feedback reports the missing address.
        String config = file("WEB-INF/config.xml").replace("admin@example.com", "")
                .replace("<app-params>", "<app-params><param><param-name>MailtoSubject</param-name>"
                        + "<param-value>Monthly Sales</param-value></param>");
        FileUtils.writeStringToFile(new File(app, "WEB-INF/config.xml"), config, "UTF-8");
        out = session("alice", "open Report1\nclick email\nclick feedback\n");
        assertTrue(out, out.contains("browser window: mailto:?subject=Monthly Sales&body="));
        assertTrue(out, out.contains("dialog: No Email Address\n"
                + "  No administrator email address is set for this application.\n"));
    }

    @Test public void saveAs() throws Exception {
        String out = session("alice", SAVE);
        assertTrue(out, out.contains("dialog: Save As\n  editName: \"Copy of Sales East\"\n"
                + "  editDescription: \"Sales of the East region in 2004\"\n"
                + "  visibility: 0 Private (selected), 1 Finance, 2 Sales\n"));
        // Closing Save As first asks the client to poll the UI.
        assertTrue(out, out.contains("client command: if (typeof(callback)!='undefined'){callback.pollUI();}\n"
                + "dialog closed: Save As"));

        out = session("alice", "tab private\nopen Report1 private\n");
        // The private save is listed under My Reports with its typed name and keeps Region West.
        assertTrue(out, out.contains("+ privateNavigation: My Reports\n      - Report1: My West\n"));
        assertTrue(out, out.contains("  delete [Delete]\n  email [Email] (disabled)\n"));
        assertTrue(out, out.contains("Region: West"));

        out = session("bob", "tab group\nselect Sales_Report1\nopen Sales_Report1 group Sales\n");
        assertTrue(out, out.contains("- Sales_Report1: Copy of Sales East"));
        assertTrue(out, out.contains("report.jsp?report=Sales_Report1&type=group&theme=coleman&group=Sales"
                + "&render=dhtml"));
        // bob sees alice's group report, but delete stays disabled because he is not its owner.
        assertTrue(out, out.contains("  delete [Delete] (disabled)\n  email [Email]\n"));
        assertTrue(out, out.contains("Region: West"));

        // An empty value is saved and restored.
        session("alice", "open Report2\nset Region\nclick save\ntype editName No Region\nclick ok\n");
        out = session("alice", "tab private\nopen Report2 private\n");
        assertTrue(out, out.contains("- Report2: No Region"));
        assertTrue(out, out.contains("<td width=\"80%\">Region: </td>"));

        // A Blox's bookmark saved with the report is hidden; the user's later bookmark of it is not.
        final Vector hidden = new Vector();
        // A minimal bookmarkable Blox: saveBookmark passes each registered filter an event around
        // a Bookmark whose setHidden records the bookmark's name in hidden.
        class Chart extends Blox implements BookmarkableBlox {
            Vector filters = new Vector();
            public void addBookmarkSaveFilter(BookmarkSaveFilter filter) {
                filters.add(filter);
            }
            public void saveBookmark(int scope, String owner, final String name, String description) {
                Bookmark b = new Bookmark(scope, owner, name, getBloxName(), description) {
                    public void setHidden(boolean h) {
                        hidden.add(name);
                    }
                };
                try {
                    for (int i = 0; i < filters.size(); i++)
                        ((BookmarkSaveFilter)filters.get(i)).bookmarkSave(new BookmarkSaveEvent(b));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            public void loadBookmark(Bookmark b) {}
            public void loadBookmark(int scope, String owner, String name) {}
        }
        AppContextImpl alice = context("alice");
        alice.setCurrentReport(alice.getReport("Report1"));
        Chart chart = new Chart();
        // The chart is initialized on alice's Blox context, the context the report save works
        // through.
        chart.init(alice.getBloxContext(), "chart");
        ((SavedStateImpl)alice.getSavedState()).saveReportAs("Chart", "", "private", null);
        // Saving the report hides the chart's bookmark once.
        assertEquals(1, hidden.size());
        chart.saveBookmark(0, "alice", "mine", "");
        // A direct save of the user's own bookmark leaves hidden unchanged, so it stays visible.
        assertEquals(1, hidden.size());
    }

    @Test public void delete() throws Exception {
        session("alice", SAVE);
        // The deleted private report clears the view and leaves the private tab with only the
        // NoReports node.
        String out = session("alice", "tab private\nopen Report1 private\nclick delete\nclick ok\nshow\n");
        assertTrue(out, out.contains("dialog: Delete Report\n  Do you want to delete this report?\n"));
        assertTrue(out, out.contains("callback.clearReport();}\nclient command: "
                + "if (typeof(callback)!='undefined'){callback.pollUI();}\ndialog closed: Delete Report"));
        assertTrue(out, out.contains("+ NoReports: No reports available"));
        assertFalse(session("alice", "tab private\n").contains("My West"));

        // bob's delete of alice's group report (his toolbar keeps the button disabled).
        AppContextImpl bob = context("bob");
        ReportImpl report = bob.getReport("Sales_Report1", "group", "Sales");
        bob.setCurrentReport(report);
        // The toolbar keeps delete disabled for bob, so the confirm dialog is shown directly and
        // its ok button is clicked.
        bob.getUIControl().showDialog(bob.getUIControl().new ConfirmDeleteDialog(report, "Delete Report", "?"));
        ModelDispatcher dispatcher = (ModelDispatcher)bob.getBloxContext().getDispatcher();
        dispatcher.getTopDialog().searchForComponent("ok").click();
        assertEquals("Only the owner of a report can delete it.", ((MessageBox)dispatcher.getTopDialog()).getStatic("message").getTitle());
        // The refused delete leaves alice's group report in place.
        assertTrue(session("bob", "tab group\n").contains("- Sales_Report1: Copy of Sales East"));

        // alice deletes her private Report2 while Report1, with a report Blox bookmark, is open.
        session("alice", "open Report1\nclick save\nclick ok\nopen Report2\nclick save\nclick ok\n");
        AppContextImpl alice = context("alice");
        alice.getUIControl().handleNewTab("private");
        ReportImpl open = alice.getReport("Report1", "private", null);
        alice.setCurrentReport(open);
        new ReportBlox().init(alice.getBloxContext(), "chart");
        ((SavedStateImpl)alice.getSavedState()).save("mine", open.getSavedStateData(), "private");
        alice.getUserConfiguration().deleteReport("Report2");
        // Deleting Report2 through the user configuration leaves the bookmark mine_chart.xml,
        // which belongs to the saved state named "mine" of the open Report1.
        assertNotNull(Bookmark.load(0, "alice", "mine_chart.xml"));
        alice.getUIControl().deleteReport(open);
        // Deleting the open report through the UI control also removes its Blox bookmark.
        assertNull(Bookmark.load(0, "alice", "mine_chart.xml"));
    }

    @Test public void adminButton() throws Exception {
        assertTrue(session("admin", "click admin\n").contains(
                "client command: if (typeof(callback)!='undefined'){callback.displayAdminPage();}"));
        // Only the admin user's page has an admin component.
        assertTrue(session("bob", "click admin\n").contains("no component admin"));
    }

    /** A session of the user as the index page starts it. */
    private AppContextImpl context(String user) throws Exception {
        // Starts the session the same way the index page does and returns its context, so the
        // tests can call its objects directly.
        SessionConsole console = new SessionConsole();
        console.start(user, app);
        return console.getAppContext();
    }
}
