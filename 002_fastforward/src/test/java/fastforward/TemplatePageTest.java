/*
 * Tests what template pages and templates rely on. Covered are control rows on a page, a
 * data-source form switching a DataBlox, click handling on a grid with locked columns, zipped
 * templates being expanded and cached templates reloaded, the placeholder for an unknown template,
 * and the server's answers from server.properties. Sessions run on the copied folders from
 * SessionTestCase, and the remaining tests build blox on mock servlet objects.
 */
package fastforward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnenex.blox.BloxContext;
import com.zalnenex.blox.BloxContextFactory;
import com.zalnenex.blox.DataBlox;
import com.zalnenex.blox.DataViewBlox;
import com.zalnenex.blox.form.FormBlox;
import com.zalnenex.blox.uimodel.BloxModel;
import com.zalnenex.blox.uimodel.GridBrixCellModel;
import com.zalnenex.blox.uimodel.core.Controller;
import com.zalnenex.blox.uimodel.core.MessageBox;
import com.zalnenex.blox.uimodel.core.ModelDispatcher;
import com.zalnenex.blox.uimodel.core.event.DoubleClickEvent;
import com.zalnenex.blox.uimodel.core.event.RightClickEvent;
import com.zalnenex.blox.uimodel.core.grid.GridCell;
import com.zalnenex.server.console.SessionConsole;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.jsp.JspWriter;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockJspWriter;
import org.springframework.mock.web.MockPageContext;

/** What template pages call, and the templates of the application. */
public class TemplatePageTest extends SessionTestCase {

    /**
     * Opening Report3 shows its template page with one row per control, alternating Even and Odd
     * classes, each showing the saved value.
     */
    @Test public void templatePageControlsShowTheSavedValues() throws Exception {
        String out = session("alice", "open Report3\n");
        assertTrue(out.contains("template page: templates/sample/report.jsp (Sample Report)\n"
                + "<tr class=\"clsFFParamEven\"><td>Region&nbsp;</td><td width=\"80%\">Region: All</td></tr>\n"
                + "<tr class=\"clsFFParamOdd\"><td>Year&nbsp;</td><td width=\"80%\">Year: 2003</td></tr>\n"));

        // The rows go to the page's output, after what the page wrote there, not past its buffer.
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setAttribute("template", TemplateImpl.getTemplate(new File(app, "templates"), "sample", Locale.ENGLISH));
        MockHttpServletResponse response = new MockHttpServletResponse();
        StringWriter buffer = new StringWriter();
        final JspWriter pageOut = new MockJspWriter(buffer);
        // getOut is overridden so the page writes into buffer, where the test can read it. The
        // response body stays empty, which shows the rows went through the page writer.
        MockPageContext page = new MockPageContext(null, request, response) {
            public JspWriter getOut() {
                return pageOut;
            }
        };
        FormBlox region = new FormBlox();
        region.init(BloxContextFactory.getBloxContext(request, response), "Region");
        // Only Region is placed on the page, so a single row showing West is expected.
        region.setFormValues(new String[] {"West"});
        page.setAttribute("Region", region);
        page.getOut().print("<table>");
        TemplateHelper.renderControls(page);
        // Line endings are reduced to LF so the comparison does not depend on how the writer ends
        // lines.
        assertEquals("<table><tr class=\"clsFFParamEven\"><td>Region&nbsp;</td><td width=\"80%\">Region: West</td></tr>\n",
                buffer.toString().replace("\r\n", "\n"));
        assertEquals("", response.getContentAsString());
    }

    private BloxContext context() {
        return BloxContextFactory.getBloxContext(new MockHttpServletRequest(), new MockHttpServletResponse());
    }

    /**
     * Setting the form to QCC-Essbase names and connects the data blox, and setting null clears
     * the name and disconnects it.
     */
    @Test public void dataSourceFormSwitchesTheDataBlox() throws Exception {
        BloxContext bc = context();
        DataBlox data = new DataBlox();
        data.init(bc, "data");
        FormBlox form = new FormBlox();
        form.init(bc, "dataSource");
        form.addFormEventListener(new DataSourceFormBloxEventListener(data));
        form.hostSetFormValues(new String[] {"QCC-Essbase"});
        assertEquals("QCC-Essbase", data.getDataSourceName());
        assertTrue(data.isConnected());
        form.hostSetFormValues(null);
        assertNull(data.getDataSourceName());
        assertFalse(data.isConnected());
    }

    @Test public void lockedColumnsAnswerClicksOutsideRowHeaders() throws Exception {
        BloxContext bc = context();
        DataViewBlox grid = new DataViewBlox();
        grid.init(bc, "grid");
        BloxModel model = grid.getBloxModel();
        model.setController(new Controller() {});
        // The cell built with true is the one the test treats as the row header.
        GridBrixCellModel header = new GridBrixCellModel(true);
        GridBrixCellModel cell = new GridBrixCellModel(false);
        model.add(header);
        model.add(cell);
        new LockedColumnLayout().layout(new GridCell[] {header, cell}, grid);
        ModelDispatcher dispatcher = (ModelDispatcher)bc.getDispatcher();

        // Clicks on the header are not taken (false) and open no dialog. Clicks elsewhere are
        // taken and answered with a message box.
        assertFalse(header.fireEvent(new DoubleClickEvent(header)));
        assertFalse(header.fireEvent(new RightClickEvent(header)));
        assertNull(dispatcher.getTopDialog());
        assertTrue(cell.fireEvent(new DoubleClickEvent(cell)));
        assertMessage(dispatcher, "Double Click", "Double clicking only allowed on row headers for this report");
        assertTrue(cell.fireEvent(new RightClickEvent(cell)));
        assertMessage(dispatcher, "Right Click", "The menu is only available on row headers for this report");
    }

    /**
     * Reads the topmost dialog as a MessageBox and compares its title and the title of its message
     * static.
     */
    private static void assertMessage(ModelDispatcher dispatcher, String title, String text) {
        MessageBox box = (MessageBox)dispatcher.getTopDialog();
        assertEquals(title, box.getTitle());
        assertEquals(text, box.getStatic("message").getTitle());
    }

    /**
     * The zip holds a copy of the sample template.xml renamed Zipped Report plus one page. Listing
     * the templates shows both templates and leaves the page unpacked under templates/zipped.
     */
    @Test public void zippedTemplateIsExpandedAndListed() throws Exception {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(app, "templates/zipped.zip")));
        zip.putNextEntry(new ZipEntry("template.xml"));
        zip.write(file("templates/sample/template.xml").replace("Sample Report", "Zipped Report").getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("pages/report.jsp"));
        zip.write("<p>report</p>".getBytes("UTF-8"));
        zip.close();
        String out = session("alice", "templates\n");
        assertTrue(out.contains("template zipped: Zipped Report\n"));
        assertTrue(out.contains("template sample: Sample Report\n"));
        assertEquals("<p>report</p>", file("templates/zipped/pages/report.jsp"));

        // Listing the templates reloads each cached template in place, its help page too.
        SessionConsole console = new SessionConsole();
        console.start("alice", app);
        // This reference is taken before template.xml changes. It sees the new help page after
        // getTemplates, so the cached object is updated rather than replaced.
        TemplateImpl sample = console.getAppContext().getTemplate("sample");
        FileUtils.writeStringToFile(new File(app, "templates/sample/template.xml"),
                file("templates/sample/template.xml").replace("help.html", "sales.html"), "UTF-8");
        console.getAppContext().getTemplates();
        assertEquals("templates/sample/sales.html", sample.getHelpPageURL());
    }

    @Test public void unknownTemplateGivesThePlaceholder() throws Exception {
        File config = new File(app, "WEB-INF/config.xml");
        FileUtils.writeStringToFile(config, file("WEB-INF/config.xml")
                .replaceFirst("(id=\"Report2\">\\s*<template>)sample", "$1nosuch"), "UTF-8");
        String out = session("alice", "open Report2\n");
        // With the template missing, every toolbar button is disabled, the placeholder page names
        // the missing template, and the error is logged.
        assertTrue(out.contains("toolbar: save [Save As] (disabled)\n  delete [Delete] (disabled)\n"
                + "  email [Email] (disabled)\n  print [Print] (disabled)\n  excel [Excel] (disabled)\n"));
        assertTrue(out.contains("template page: missingtemplate.jsp (Missing Template: nosuch)\n\n"));
        assertTrue(file("WEB-INF/fastforward.log").contains("Error loading template nosuch."));
    }

    @Test public void serverAnswersFromItsSettings() throws Exception {
        File settings = new File(home, "server.properties");
        FileUtils.writeStringToFile(settings, FileUtils.readFileToString(settings, "UTF-8")
                .replace("server1", "node7").replace("clustered=false", "clustered=true")
                .replace("dataSources=QCC-Essbase", "dataSources=Warehouse, qcc-msas"), "UTF-8");
        // The expected line reports the changed instance name, the clustered flag now true, and
        // the sample data source as true after the list was changed.
        assertTrue(session("alice", "server\n").contains("instance: node7, clustered: true, sample data source: true\n"));
    }
}
