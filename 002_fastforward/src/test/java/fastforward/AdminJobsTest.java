package fastforward;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnenex.blox.ServerBloxException;
import com.zalnenex.server.console.SessionConsole;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** The administration page through the session console. */
public class AdminJobsTest extends SessionTestCase {
    static final String CONFIG = "WEB-INF/config.xml";

    @Test public void adminTreeOpensTheEditorsAndSetsTheButtons() throws Exception {
        String out = session("admin", "admin\naselect publicNavigation\naselect Folder1\naselect Report1\naselect none\n");
        assertTrue(out, out.contains("+ publicNavigation: Reports (draggable)\n      + Folder1: Sales (draggable)\n"
                + "        - Report1: Sales East (draggable)\n"));
        String[] pages = {"editroot.jsp?", "editfolder.jsp?folder=Folder1&", "editreport.jsp?reportId=Report1&", "blank.jsp?"};
        String[] buttons = {" (disabled)\n  deleteItem [Delete] (disabled)", " (disabled)\n  deleteItem [Delete]\n",
            "\n  deleteItem [Delete]\n", " (disabled)\n  deleteItem [Delete] (disabled)"};
        for (int i = 0; i < pages.length; i++)
            assertTrue(out, out.contains("browser window: " + pages[i] + "render=dhtml (target ffwd_admin_main)\n"
                    + "admin buttons: createFolder [New Folder]\n  createReport [New Report]\n  copyReport [Copy Report]" + buttons[i]));
    }

    @Test public void foldersAndReportsChangeInTheConfiguration() throws Exception {
        String out = session("admin", "admin\naselect Folder2\nclick createFolder\naselect Report1\nclick copyReport\n"
                + "drag Report5 Folder2 0\naselect Report2\nclick deleteItem\nclick ok\n"
                + "aselect Folder1\nclick deleteItem\nclick ok\nshow\n");
        assertTrue(out, out.contains("dialog: Delete Report\n  Do you want to delete this report?\n"));
        String trees = out.substring(out.lastIndexOf("tabs:"));
        assertFalse(trees, trees.contains("Folder1"));
        assertTrue(trees, trees.contains("+ Folder2: Finance\n        - Report5: Copy of Sales East\n        - Report3"));
        assertTrue(trees, trees.contains("- Report4: Budget 2004 (draggable)\n        + Folder3: New Folder (draggable)\n"));
        String config = file(CONFIG);
        assertFalse(config, config.contains("Report1") || config.contains("Report2"));
        assertTrue(config, config.contains("<report id=\"Report5\">\n            <template>sample</template>\n"
                + "            <owner>admin</owner>\n            <param>\n                <param-name>Region</param-name>\n"
                + "                <param-value><![CDATA[East]]></param-value>"));
        assertTrue(config, config.contains("<item description=\"Sales of the East region in 2004\" id=\"Report5\" label=\"Copy of Sales East\"/>"));
    }

    @Test public void buttonsFollowTheSelectionAfterADelete() throws Exception {
        String out = session("admin", "admin\naselect Report1\nclick deleteItem\nclick ok\nclick copyReport\n");
        assertTrue(out, out.contains("copyReport cannot be clicked\n"));
        assertFalse(file(CONFIG), file(CONFIG).contains("Report1"));
    }

    @Test public void dropsTheTreeCannotMakeAreRefused() throws Exception {
        String config = file(CONFIG);
        String out = session("admin", "admin\ndrag publicNavigation Folder1 0\ndrag Report1 publicNavigation 3\n");
        assertTrue(out, out.contains("drop refused: publicNavigation cannot go into Folder1 at 0\n"));
        assertTrue(out, out.contains("drop refused: Report1 cannot go into publicNavigation at 3\n"));
        assertEquals(config, file(CONFIG));
    }

    @Test public void unwritableConfigurationIsReloaded() throws Exception {
        String config = file(CONFIG);
        new File(app, CONFIG).setWritable(false);
        String out = session("admin", "admin\naselect Report2\nclick deleteItem\nclick ok\nclick ok\n"
                + "aselect Report1\nclick copyReport\nshow\n");
        assertTrue(out, out.contains("dialog: Error\n  Error while deleting the item: the configuration file could not be written.\n"));
        assertTrue(out, out.contains("dialog: Error\n  Error while copying the report: the configuration file could not be written.\n"));
        String trees = out.substring(out.lastIndexOf("tabs:"));
        assertTrue(trees, trees.contains("- Report2: Sales West\n") && trees.contains("- Report2: Sales West (draggable)\n"));
        assertFalse(trees, trees.contains("Copy of"));
        assertEquals(config, file(CONFIG));
    }

    @Test public void folderGroupsHideItFromOthers() throws Exception {
        session("admin", "admin\naselect Folder1\nfolder Sales Team|Team reports|Finance\n");
        assertTrue(file(CONFIG).contains("<container description=\"Team reports\" id=\"Folder1\" label=\"Sales Team\">\n"
                + "            <acl>\n                <group>Finance</group>\n            </acl>"));
        assertFalse(session("bob", "").contains("Folder1"));
        assertTrue(session("alice", "").contains("+ Folder1: Sales Team\n"));
    }

    @Test public void rootEditorSavesSettingsAndLogo() throws Exception {
        File logo = new File(tmp.getRoot(), "logo.gif");
        byte[] bytes = "GIF89a\r\n\u0001\r\n".getBytes("ISO-8859-1");
        FileUtils.writeByteArrayToFile(logo, bytes);
        String config = file(CONFIG);
        String out = session("admin", "admin\nroot Evil|" + logo + " as ../evil.gif|dark|F|e@example.com\n");
        assertTrue(out, out.contains("Error while updating the application settings: Invalid image file name: ../evil.gif\n"));
        assertEquals(config, file(CONFIG));
        assertFalse(new File(app, "evil.gif").exists());

        out = session("admin", "admin\nroot New Title|" + logo + "|dark|My footer|boss@example.com\n");
        assertTrue(out, out.contains("Title=New Title Logo=logo.gif Theme=dark Footer=My footer AdminEmail=boss@example.com\n"));
        assertArrayEquals(bytes, FileUtils.readFileToByteArray(new File(app, "images/logo.gif")));
        assertTrue(session("admin", "admin\nroot Other||light|F|a@example.com\n").contains("Title=Other Logo=logo.gif Theme=light"));
    }

    @Test public void reportEditorPreviewsCreatesAndEdits() throws Exception {
        String config = file(CONFIG);
        String out = session("admin", "admin\naselect Folder1\nreport new sample preview North|Preview|Region=North\n");
        assertTrue(out, out.contains("preview: North (Preview) Region=North Year=2004\n"));
        assertEquals(config, file(CONFIG));

        out = session("admin", "admin\naselect Report1\nreport new sample save North 2005|Sales North|Region=North;Year=2005\n"
                + "report Report5 sample save North 2006|Sales North again|Year=2006\n");
        assertTrue(out, out.contains("- Report2: Sales West (draggable)\n        - Report5: North 2006 (draggable)  <selected>\n"));
        config = file(CONFIG);
        assertTrue(config, config.contains("<item description=\"Sales North again\" id=\"Report5\" label=\"North 2006\"/>"));
        assertTrue(config, config.contains("<![CDATA[North]]></param-value>\n            </param>\n            <param>\n"
                + "                <param-name>Year</param-name>\n                <param-value><![CDATA[2006]]>"));
    }

    @Test public void validatorErrorsAreListedAndNothingIsSaved() throws Exception {
        final SessionConsole console = new SessionConsole();
        final ReportValidator validator = new ReportValidator() {
            public void validate(ReportData data) throws ServerBloxException {
                data.addError("Region " + data.getParameterValue("Region") + " is unknown.");
                data.addError("Year " + data.getParameterValue("Year") + " is closed.");
            }
        };
        // The template's page sets the validator before the editor posts.
        BufferedReader in = new BufferedReader(new StringReader("admin\nreport new sample save N|D|Region=North;Year=1999\n")) {
            public String readLine() throws IOException {
                try {
                    console.getAppContext().getTemplate("sample").setValidator(validator);
                } catch (TemplateException e) {
                    throw new IOException(e.getMessage());
                }
                return super.readLine();
            }
        };
        String config = file(CONFIG);
        String out = session(console, "admin", in);
        assertTrue(out, out.contains("dialog: Report Validation Error\n  Region North is unknown.\n  Year 1999 is closed.\n"));
        assertEquals(config, file(CONFIG));
    }

    @Test public void logIsClearedAndLevelDropsLines() throws Exception {
        session("admin", "clearlog\n");
        String[] lines = file(AppContextImpl.LOGFILE).split("\r\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].endsWith("): Log file cleared.") && lines[1].endsWith("): Session ended for user admin."));

        session("admin", "clearlog\nloglevel 6\n");
        lines = file(AppContextImpl.LOGFILE).split("\r\n");
        assertEquals(1, lines.length);
        assertTrue(lines[0].endsWith("): Log file cleared."));
    }
}
