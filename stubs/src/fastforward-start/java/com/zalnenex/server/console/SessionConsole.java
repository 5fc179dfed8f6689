/*
 * Stand-in for the application server and the browser: one user's FastForward session on the
 * console. It does what the server and the missing pages would do and prints what a browser would
 * get. Usage: SessionConsole <user> [<application folder>]; one command a line (see help).
 */
package com.zalnenex.server.console;

import com.zalnenex.blox.Blox;
import com.zalnenex.blox.BloxRequest;
import com.zalnenex.blox.ContainerBlox;
import com.zalnenex.blox.form.FormBlox;
import com.zalnenex.blox.form.TreeFormBlox;
import com.zalnenex.blox.uimodel.core.Component;
import com.zalnenex.blox.uimodel.core.Dialog;
import com.zalnenex.blox.uimodel.core.DropDownList;
import com.zalnenex.blox.uimodel.core.Edit;
import com.zalnenex.blox.uimodel.core.ModelDispatcher;

import fastforward.AdminControl;
import fastforward.AppContextImpl;
import fastforward.MultipartRequestParser;
import fastforward.NavigationTree;
import fastforward.Parameter;
import fastforward.PreviewReport;
import fastforward.ReportImpl;
import fastforward.Template;
import fastforward.TemplateHelper;
import fastforward.TemplateImpl;
import fastforward.UIControl;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.io.FileUtils;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

public class SessionConsole {
    static final String HELP =
        "commands: show | tab <public|private|group> | select <item> | open [<report> [<type> [<group>]]]\n"
        + "  set <parameter> <value> | click <name> | type <field> <text> | pick <list> <index>\n"
        + "  admin | aselect <item>|none | drag <item> <folder> <position> | folder <name>|<description>|<groups>\n"
        + "  root <title>|<logo file>[ as <sent file name>]|<theme>|<footer>|<admin email>\n"
        + "  report <new|report> <template> <save|preview> <title>|<description>|<parameter>=<value>;...\n"
        + "  clearlog | loglevel <n> | templates | server | quit";

    private String user;
    private MockServletContext servletContext;
    private MockHttpSession session;
    private String contextPath;
    private AppContextImpl appContext;
    private TreeFormBlox adminTree;
    private ContainerBlox adminButtons;
    private PrintStream out;

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("usage: SessionConsole <user> [<application folder>]");
            System.exit(2);
        }
        if (System.getProperty("zalnenex.home") == null)
            System.setProperty("zalnenex.home", "002_fastforward/target/server-home");
        File app = new File(args.length > 1 ? args[1] : "002_fastforward/target/app/FastForward");
        System.exit(new SessionConsole().run(args[0], app, new BufferedReader(new InputStreamReader(System.in))));
    }

    /** Starts the session, then runs the commands until quit or the end of input. */
    public int run(String user, File app, BufferedReader in) throws Exception {
        if (!start(user, app))
            return 1;
        show();
        String line;
        out.print("> ");
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.equals("quit"))
                break;
            if (line.length() > 0) {
                try {
                    command(line);
                } catch (Exception e) {
                    out.println("error: " + e);
                }
            }
            out.print("> ");
        }
        session.invalidate();
        out.println("session ended");
        return 0;
    }

    /** Starts the session as the main page does; false, with the error printed, when it fails. */
    public boolean start(String user, File app) throws Exception {
        this.user = user;
        out = System.out;
        servletContext = new MockServletContext("file:" + app.getCanonicalPath(), new FileSystemResourceLoader());
        session = new MockHttpSession(servletContext);
        contextPath = "/" + app.getCanonicalFile().getName();
        appContext = new AppContextImpl();
        try {
            appContext.init(pageContext(request("index.jsp")));
        } catch (Exception e) {
            out.println("error: " + e.getMessage());
            // As the server's error page: the causes, so the reason under a wrapped error shows.
            for (Throwable c = e.getCause(); c != null; c = c.getCause())
                out.println("  cause: " + c.getMessage());
            return false;
        }
        // The page keeps the application context in the session, so the session's end unbinds it.
        session.setAttribute("appContext", appContext);
        return true;
    }

    /** The session's application context, as a template page reaches it. */
    public AppContextImpl getAppContext() {
        return appContext;
    }

    private void command(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String cmd = w[0];
        String arg = w.length > 1 ? w[1] : "";
        String[] a = arg.split("\\s+");
        if (adminTree == null && " aselect drag folder root report ".indexOf(" " + cmd + " ") >= 0) {
            // Those pages open from the administration page only.
            out.println("open the administration page first: admin");
        } else if (cmd.equals("show")) {
            show();
        } else if (cmd.equals("tab")) {
            int idx = "private".equals(arg) ? 1 : "group".equals(arg) ? 2 : 0;
            appContext.getReportViewSelector().getBloxModel().findInContainer("" + idx).click();
            show();
        } else if (cmd.equals("select")) {
            appContext.getReportNavigationTree().hostSelect(arg);
        } else if (cmd.equals("open")) {
            open(a[0], a.length > 1 ? a[1] : null, a.length > 2 ? a[2] : null);
        } else if (cmd.equals("set")) {
            ((FormBlox)appContext.getBloxContext().getBlox(a[0])).hostSetFormValues(new String[] {arg.substring(a[0].length()).trim()});
        } else if (cmd.equals("click")) {
            Component c = find(arg);
            if (c == null)
                out.println("no component " + arg);
            else if (!c.click())
                out.println(arg + " cannot be clicked");
        } else if (cmd.equals("type")) {
            ((Edit)topDialog().searchForComponent(a[0])).setValue(arg.substring(a[0].length()).trim());
        } else if (cmd.equals("pick")) {
            ((DropDownList)topDialog().searchForComponent(a[0])).setSelected(Integer.parseInt(a[1]));
        } else if (cmd.equals("admin")) {
            openAdmin();
        } else if (cmd.equals("aselect")) {
            adminTree.hostSelect(arg.equals("none") ? null : arg);
            render(adminButtons, "admin buttons: ");
        } else if (cmd.equals("drag")) {
            adminTree.hostDrag(a[0], a[1], Integer.parseInt(a[2]));
            render(adminTree, "");
        } else if (cmd.equals("folder")) {
            // The folder editor opens for a folder below the root only.
            String id = adminTree.getFormValue();
            NavigationTree.Folder selected = id == null ? null : appContext.getAppConfiguration().getNavigationTree().findFolder(id);
            if (selected == null || selected.isRoot()) {
                out.println("select a folder first");
                return;
            }
            String[] f = fields(arg, 3);
            appContext.getAdminControl().updateFolder(f[0], f[1], f[2].length() == 0 ? new String[0] : f[2].split("\\s*,\\s*"));
            render(adminTree, "");
        } else if (cmd.equals("root")) {
            postRoot(fields(arg, 5));
        } else if (cmd.equals("report")) {
            String[] r = arg.split("\\s+", 4);
            postReport(r[0], r[1], r[2], fields(r.length > 3 ? r[3] : "", 3));
        } else if (cmd.equals("clearlog")) {
            appContext.clearLogFile();
        } else if (cmd.equals("loglevel")) {
            appContext.setLogLevel(Integer.parseInt(arg));
        } else if (cmd.equals("templates")) {
            // The report editor's template list.
            Template[] t = appContext.getTemplates();
            for (int i = 0; i < t.length; i++)
                out.println("template " + t[i].getName() + ": " + t[i].getDisplayName());
        } else if (cmd.equals("server")) {
            out.println("instance: " + appContext.getInstanceName() + ", clustered: " + appContext.isClustered()
                    + ", sample data source: " + appContext.isSampleDataSourceAvaliable());
        } else {
            out.println(HELP);
        }
    }

    /** The report page and the sample template's page part. */
    private void open(String report, String type, String group) throws Exception {
        MockHttpServletRequest request = request("report.jsp");
        if (report.length() > 0)
            request.addParameter("report", report);
        if (type != null)
            request.addParameter("type", type);
        if (group != null)
            request.addParameter("group", group);
        appContext.validateReportParams(request);
        ReportImpl r = appContext.getReport(report, type == null ? "public" : type, group);
        if (r == null) {
            out.println("no report " + report);
            return;
        }
        appContext.setCurrentReport(r);
        show();
        TemplateImpl template = (TemplateImpl)r.getTemplate();
        // The report page includes the template's page.
        out.println("template page: " + template.getReportURL() + " (" + template.getDisplayName() + ")");
        request.setAttribute("template", template);
        request.setAttribute("report", r);
        MockPageContext page = pageContext(request);
        Parameter[] params = template.getParameters();
        for (int i = 0; i < params.length; i++) {
            FormBlox fb = new FormBlox();
            fb.init(appContext.getBloxContext(), params[i].getName());
            fb.setFormValues(params[i].getDefaultValues());
            page.setAttribute(params[i].getName(), fb);
        }
        TemplateHelper.applySavedParameters(page);
        TemplateHelper.renderControls(page);
        out.println(((MockHttpServletResponse)page.getResponse()).getContentAsString());
        // The loaded report page puts up the report's title, description and help link.
        UIControl ui = appContext.getUIControl();
        ui.updateTitle();
        ui.updateDescription();
        ui.updateHelpLink();
        render(appContext.getReportTitleBlox(), "title: ");
        render(appContext.getReportDescriptionBlox(), "description: ");
        render(appContext.getReportHelpLinkBlox(), "help link: ");
    }

    /** The administration page: the admin tree and buttons on new Blox. */
    private void openAdmin() throws Exception {
        if (!appContext.getUser().isAdministrator()) {
            out.println("not an administrator");
            return;
        }
        adminTree = new TreeFormBlox();
        adminTree.init(appContext.getBloxContext(), "ffwdAdminTree");
        adminButtons = new ContainerBlox();
        adminButtons.init(appContext.getBloxContext(), "ffwdAdminButtons");
        appContext.getAdminControl().setTreeBlox(adminTree);
        appContext.getAdminControl().setAdminButtons(adminButtons);
        render(adminTree, "");
        render(adminButtons, "admin buttons: ");
    }

    /** The root editor's post: a multipart/form-data request. */
    private void postRoot(String[] f) throws Exception {
        String[] names = {"title", "logo", "theme", "footer", "adminEmail"};
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < names.length; i++) {
            body.write(("--FFWD\r\nContent-Disposition: form-data; name=\"" + names[i] + "\"").getBytes("UTF-8"));
            if (i == 1) {
                // The browser sends the chosen file's name (" as " sends another, as a crafted
                // post would), and an empty file part when no file is chosen.
                String[] logo = f[1].split(" as ", 2);
                String name = logo.length > 1 ? logo[1] : new File(logo[0]).getName();
                body.write(("; filename=\"" + name + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                if (logo[0].length() > 0)
                    body.write(FileUtils.readFileToByteArray(new File(logo[0])));
            } else {
                body.write(("\r\n\r\n" + f[i]).getBytes("UTF-8"));
            }
            body.write("\r\n".getBytes("UTF-8"));
        }
        body.write("--FFWD--\r\n".getBytes("UTF-8"));
        MockHttpServletRequest request = request("admin/editroot.jsp");
        request.setMethod("POST");
        request.setContentType("multipart/form-data; boundary=FFWD");
        request.setContent(body.toByteArray());
        MultipartRequestParser parser = new MultipartRequestParser(request);
        MultipartRequestParser.File logo = parser.getFile("logo");
        appContext.getAdminControl().updateAppParams(parser.getParameter("title"),
                logo == null ? null : logo.getFilename(), logo == null ? null : logo.getContents(),
                parser.getParameter("theme"), parser.getParameter("footer"), parser.getParameter("adminEmail"));
        out.println("Title=" + appContext.getTitle() + " Logo=" + appContext.getLogo() + " Theme=" + appContext.getTheme()
                + " Footer=" + appContext.getFooter() + " AdminEmail=" + appContext.getAdminEmail());
    }

    /** The report editor's post: a FormBlox per template parameter holding the typed values. */
    private void postReport(String report, String templateName, String action, String[] f) throws Exception {
        AdminControl ac = appContext.getAdminControl();
        TemplateImpl template = appContext.getTemplate(templateName);
        ac.setCurrentTemplate(template);
        ReportImpl current = report.equals("new") ? new ReportImpl() : appContext.getAppConfiguration().getReport(report);
        if (current == null) {
            out.println("no report " + report);
            return;
        }
        ac.setCurrentReport(current);
        Parameter[] params = template.getParameters();
        String[] typed = f[2].split(";");
        for (int i = 0; i < params.length; i++) {
            FormBlox fb = (FormBlox)appContext.getBloxContext().getBlox(params[i].getName());
            if (fb == null) {
                fb = new FormBlox();
                fb.init(appContext.getBloxContext(), params[i].getName());
            }
            // The editor shows the report's values (a new report's: the template's defaults).
            String[] values = current.getParameterValues(params[i].getName());
            if (values == null)
                values = params[i].getDefaultValues();
            for (int j = 0; j < typed.length; j++) {
                if (typed[j].startsWith(params[i].getName() + "="))
                    values = new String[] {typed[j].substring(params[i].getName().length() + 1)};
            }
            fb.setFormValues(values);
        }
        if (action.equals("preview")) {
            if (ac.validateAndPreviewReport(f[0], f[1])) {
                PreviewReport p = ac.getPreviewReport();
                out.print("preview: " + p.getLabel() + " (" + p.getDescription() + ")");
                for (int i = 0; i < params.length; i++)
                    out.print(" " + params[i].getName() + "=" + p.getParameter(params[i].getName()));
                out.println();
            }
        } else if (ac.validateAndSaveReport(f[0], f[1])) {
            render(adminTree, "");
        }
    }

    private void show() throws Exception {
        render(appContext.getReportViewSelector(), "tabs: ");
        render(appContext.getReportNavigationTree(), "");
        render(appContext.getToolbar(), "toolbar: ");
        render(appContext.getHelpToolbar(), "help toolbar: ");
        render(appContext.getReportTitleBlox(), "title: ");
        render(appContext.getReportDescriptionBlox(), "description: ");
        render(appContext.getReportHelpLinkBlox(), "help link: ");
        // The main page's header and footer.
        out.println("page: " + appContext.getTitle() + ", logo " + appContext.getLogo() + ", footer " + appContext.getFooter());
        if (adminTree != null) {
            render(adminTree, "");
            render(adminButtons, "admin buttons: ");
        }
    }

    private void render(Blox blox, String label) throws Exception {
        StringWriter text = new StringWriter();
        BloxRequest request = appContext.getBloxContext().registerRequest(request("index.jsp"), new MockHttpServletResponse());
        blox.render(request, new PrintWriter(text));
        out.println(label + text.toString().trim().replaceAll("\n", "\n  "));
    }

    /** In the open dialog, else on the toolbars, else among the admin buttons. */
    private Component find(String name) throws Exception {
        Dialog dialog = topDialog();
        if (dialog != null)
            return dialog.searchForComponent(name);
        Component c = appContext.getToolbar().getBloxModel().findInContainer(name);
        if (c == null)
            c = appContext.getHelpToolbar().getBloxModel().findInContainer(name);
        if (c == null && adminButtons != null)
            c = adminButtons.getBloxModel().findInContainer(name);
        return c;
    }

    private Dialog topDialog() throws Exception {
        return ((ModelDispatcher)appContext.getBloxContext().getDispatcher()).getTopDialog();
    }

    private static String[] fields(String text, int n) {
        String[] f = new String[n];
        String[] parts = text.split("\\|", -1);
        for (int i = 0; i < n; i++)
            f[i] = i < parts.length ? parts[i].trim() : "";
        return f;
    }

    private MockHttpServletRequest request(String page) {
        MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "GET", contextPath + "/" + page);
        request.setContextPath(contextPath);
        request.setRemoteUser(user);
        request.setSession(session);
        return request;
    }

    private MockPageContext pageContext(MockHttpServletRequest request) {
        return new MockPageContext(servletContext, request, new MockHttpServletResponse());
    }
}
