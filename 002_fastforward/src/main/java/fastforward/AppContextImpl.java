/*
 * Holds everything one user session of the reporting web application needs and hands it to pages
 * and helper controls. Setup happens in init: it registers the request with the Blox context,
 * opens the per-session log, loads the resource bundle, and reads the application, user and group
 * configurations. It then creates the session's navigation, toolbar and title Blox objects and
 * wires them into the UI control, and the other methods rely on that state. Afterwards the object
 * serves report lookups with access checks, a template cache refreshed from the templates
 * directory, localized resource paths and report URLs. It can also clone the whole web application
 * into a new context, and it logs the session's end when unbound from the HTTP session.
 */
package fastforward;

import com.zalnenex.blox.Blox;
import com.zalnenex.blox.BloxContext;
import com.zalnenex.blox.BloxContextFactory;
import com.zalnenex.blox.BloxRequest;
import com.zalnenex.blox.BloxSession;
import com.zalnenex.blox.BookmarksBlox;
import com.zalnenex.blox.ContainerBlox;
import com.zalnenex.blox.InvalidParameterException;
import com.zalnenex.blox.RepositoryBlox;
import com.zalnenex.blox.ServerBloxException;
import com.zalnenex.blox.form.TreeFormBlox;
import com.zalnenex.blox.repository.Application;
import com.zalnenex.internal.admin.ApplicationAdminImpl;
import com.zalnenex.server.Server;
import com.zalnenex.server.adapter.IWASAdapter;
import com.zalnenex.server.adapter.WebDescriptor;
import com.zalnenex.server.application.ApplicationManager;
import com.zalnenex.server.cluster.ClusterManager;
import com.zalnenex.server.service.ServiceManager;
import com.zalnenex.util.FileUtils;
import com.zalnenex.util.Message;
import com.zalnenex.util.NotFoundException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpUtils;
import javax.servlet.jsp.PageContext;

/**
 * Represents the context information for the FastForward application. This is initialized
 * in the session context as encapsulation of all session specific information.
 */
public class AppContextImpl implements HttpSessionBindingListener, AppContext {

    /**
     * getVersionString reports these as major.minor, which gives "1.0" with these values;
     * getMajorVersion and getMinorVersion return them separately.
     */
    public static final int MAJOR_VERSION = 1;
    public static final int MINOR_VERSION = 0;

    /**
     * isTemplateApplication compares the application directory against these path suffixes: this
     * one on the ordinary server type, the EAR-based form below on the other.
     */
    public static final String APP_STUDIO_PATH = "/system/ApplicationStudio/FastForward";
    public static final String APP_STUDIO_EAR = "/ApplicationStudio.ear/FastForward.war";

    /**
     * isSampleDataSourceAvaliable matches these data source names case-insensitively, and finding
     * either one is enough.
     */
    public static final String ESSBASE_DATASOURCE_NAME = "QCC-Essbase";
    public static final String MSAS_DATASOURCE_NAME = "QCC-MSAS";

    /**
     * These paths are relative to the application directory and resolve through getRealPath or new
     * File(appDirectory, ...), not against the process working directory.
     */
    public static final String TEMPLATE_DIRECTORY = "templates";
    public static final String CONFIG_FILE = "WEB-INF/config.xml";
    public static final String CONFIG_DTD_FILE = "WEB-INF/config.dtd";
    public static final String LOGFILE = "WEB-INF/fastforward.log";

    private static final String CALLBACK_HOME = "";
    /**
     * Names the page-side JavaScript object that getCallbackFunction guards with a typeof test
     * before calling into it.
     */
    private static final String CALLBACK_OBJ = CALLBACK_HOME + ("".equals("")?"":".") + "callback";

    /**
     * The prefix for getResourcePath; the trailing slash lets a bare file name be appended
     * directly.
     */
    private static final String RESOURCE_DIR = "WEB-INF/ui/";


    /** The application configuration */
    private AppConfiguration appConfig;
    /** The user configuration */
    private UserConfiguration userConfig;
    /** Map storing group configurations */
    private Hashtable groupConfigMap = new Hashtable();
    /** The current user */
    private UserImpl user;
    /** The Blox Context, of which there is one per session */
    private BloxContext bloxContext;
    /** The repository Blox, for the repository beans */
    private RepositoryBlox repositoryBlox;
    /**
     * The bookmarks Blox, for the persistence beans and the "User
     * Reports" folder within the repositoryBlox
     */
    private BookmarksBlox bookmarksBlox;
    /** The current report */
    private ReportImpl currentReport;

    /**
     * The real file-system path of the web application root, set in init from the servlet context;
     * getRealPath, getConfigFile, isTemplateApplication and createApplication all build on it.
     */
    private File appDirectory;

    /**
     * A per-session log named after the Blox session id and written to LOGFILE; the debugLevel
     * parameter can override its level.
     */
    private LogFile logFile;

    private AdminControl adminControl;

    private UIControl uiControl;

    /**
     * createFFBlox creates these session UI Blox objects, and every one of their names starts with
     * "ffwd", which is what lets setCurrentReport keep them while it deletes Blox created by
     * templates.
     */
    private TreeFormBlox reportNavigationTree;

    private FastForwardTabs reportViewSelector;

    /** The current toolbar */
    private ContainerBlox toolbar;

    /**
     * Maps template name to TemplateImpl. getTemplates adds, refreshes or drops the entries, and a
     * cached object keeps its identity across refreshes.
     */
    private Map templateCache = new HashMap();

    /**
     * The context path of the request that started the session, for example "/ffwd", or empty for
     * the root context; it also tags the Message output.
     */
    private String contextPath;

    /**
     * setCurrentReport re-initializes this every time the current report changes.
     */
    private SavedStateImpl savedState;

    /**
     * The absolute base URL, ending in the context path plus a slash, derived in init; every
     * generated report URL starts with it.
     */
    private String appURL;

    //Title and description for report.
    private ContainerBlox reportTitle;

    private ContainerBlox reportDescription;

    private ContainerBlox reportHelpLink;

    /**
     * getClusterManager looks this up lazily, and it stays null while the service cannot be found.
     */
    private ClusterManager clusterManager;


    //These paramater names are for retrieving the applicaiton parameters.
    private final String RENDER_MODE="RenderMode";
    /**
     * Keys for application parameters in appConfig; each getter pairs its key with a default that
     * applies when the parameter is absent.
     */
    private final String THEME="Theme";
    private final String TITLE="Title";
    private final String LOGO="Logo";
    private final String FOOTER="Footer";
    private final String ADMIN_EMAIL="AdminEmail";
    private final String ADMIN_ROLE="AdministratorRole";

    //help content toolbar
    private ContainerBlox helpToolbar;

    /**
     * Supplies the localized strings for getString; init fails with IllegalStateException if the
     * bundle cannot be found.
     */
    private FastForwardResourceBundle resource;

    /**
     * Computed only in init from the session locale, most specific first; getLocaleTargets()
     * returns this array, while getLocale reads the Blox context live.
     */
    private String[] localeTargets;


    /**
     * Signals the beginning of a user session.
     */
    public void init(PageContext context) throws Exception {
        HttpServletRequest request = (HttpServletRequest) context.getRequest();
        HttpServletResponse response = (HttpServletResponse) context.getResponse();

        // Get Blox Context and Session
        bloxContext = BloxContextFactory.getBloxContext(request, response);
        // Registering the request yields the Blox session, whose id names the log and which stores
        // the admin and UI controls below.
        BloxRequest bloxRequest = bloxContext.registerRequest(request, response);
        BloxSession bloxSession = bloxRequest.getBloxSession();

        appDirectory = new File(context.getServletContext().getRealPath(""));
        contextPath = request.getContextPath();

        // Initialize from Locale
        Locale locale = bloxContext.getLocale();
        localeTargets = getLocaleTargets(locale);

        // Initialize LogFile
        logFile = new LogFile(bloxSession.getId(), Locale.getDefault());
        // The log has to exist before the bundle is loaded, because the failure path below writes
        // into it.
        logFile.setFile(new File(getRealPath(LOGFILE)));

        try {
            // The bundle is looked up through the JSP page class's loader, so the properties file
            // is found wherever the page's classes live.
            resource = new FastForwardResourceBundle(locale,
                                    context.getPage().getClass().getClassLoader());
        }catch (MissingResourceException me){
            log(LogFile.ERROR, "FastForwardBundle.properties is missing");
            throw new IllegalStateException("FastForwardBundle.properties is missing");
        }

        String url = HttpUtils.getRequestURL(request).toString();
        //set applicationURL
        appURL = url.substring(0, url.indexOf(contextPath + "/", url.indexOf("//") + 2) + contextPath.length() + 1);

        // Initialize Configuration
        appConfig = new AppConfiguration();
        // The application configuration has to be read before the debug-level lookup below and
        // before getAdminRole, since both read its parameters.
        appConfig.init(this);
        appConfig.readConfig();

        //set debug level
        String debugLevel = appConfig.getParameter("debugLevel");
        // A missing or empty debugLevel keeps the log's default level. A non-numeric value sends a
        // warning and also keeps the default, while "3" sets level 3.
        if (debugLevel != null && !debugLevel.equals("")){
            try {
                int debugInt = Integer.parseInt(debugLevel);
                //set this most granual log file's debug level.
                logFile.setLogLevel(debugInt);
            }
            catch (NumberFormatException ne){
                //ignore this, use default instead.
                new Message(5, contextPath,
                            getString("WARNING_DEFAULT_DEBUG")).send();
            }
        }


        // Initialize BLOX
        createFFBlox();


        // UserImpl is initialized from the repository Blox, so createFFBlox has to run first; the
        // user's groups then decide which group configurations are loaded.
        user = new UserImpl();
        user.init(repositoryBlox);

        // Initialize user configurations
        userConfig = new UserConfiguration();
        userConfig.init(this);
        userConfig.readConfig();
        // Initialize group configurations
        String[] groups = user.getGroups();
        // Each group name gets its own GroupConfiguration, read now and kept for the session; a
        // name listed twice is read twice and the later entry replaces the earlier one in the map.
        for (int i = 0; i < groups.length; ++i){
            String groupName = groups[i];
            GroupConfiguration gc = new GroupConfiguration();

            gc.init(this, groupName);
            //read the config file.
            gc.readConfig();
            groupConfigMap.put(groupName, gc);
        }

        // Administrator status comes from the container's role check against the role name
        // configured in the application (see getAdminRole).
        String adminRole = getAdminRole();
        user.setIsAdministrator(bloxRequest.isUserInRole(adminRole));

        adminControl = new AdminControl();
        adminControl.init(this);
        // Both controls are also stored as Blox session attributes under these names, so code that
        // holds only the Blox session can reach them.
        bloxSession.setAttribute("adminControl", adminControl);

        uiControl = new UIControl();
        uiControl.init(this);
        bloxSession.setAttribute("uiControl", uiControl);
        // Failures while handing the Blox objects to the UI control are logged and not rethrown,
        // so session setup still completes.
        try{
            uiControl.setTreeBlox(reportNavigationTree);
            uiControl.setNavigationSwitcher(reportViewSelector);
            uiControl.setToolbarBlox(toolbar);
            uiControl.setToolbarHelpBlox(helpToolbar);
            uiControl.setReportTitleBlox(reportTitle);
            uiControl.setReportDescriptionBlox(reportDescription);
            uiControl.setHelpLinkBlox(reportHelpLink);
        }catch (Exception e){
            log(LogFile.ERROR, e.getMessage(), e);
        }

        // Created once the UI control exists; setCurrentReport re-initializes it with the report
        // and the UI control's visibility.
        savedState = new SavedStateImpl(this);

        // Log a session started message so we know who is logging on
        log(LogFile.INFO, getString("INFO_SESSION_STARTED", new Object[] {user.getName()}));
    }

    /**
     * True only when the cluster manager service exists and reports clustering; a missing service
     * counts as not clustered.
     */
    public boolean isClustered() {
        return getClusterManager() != null && getClusterManager().getIsClustered();
    }

    /**
     * Caches the service after the first successful lookup. When the lookup throws
     * NotFoundException the field stays null, so later calls try again.
     */
    protected ClusterManager getClusterManager(){
        if (clusterManager != null){
            return clusterManager;
        }else{
            try {
                clusterManager = (ClusterManager) ServiceManager.getService(ServiceManager.SVC_CLUSTERMGR, null);
            } catch (NotFoundException e) {
                clusterManager =  null;
            }
        }
        return clusterManager;
    }

    public String getInstanceName(){
        return Server.getServer().getInstanceName();
    }

    /**
     * Creates the session-wide Blox objects. The repository and bookmarks Blox are reused if the
     * Blox context already holds them under their names, while the tree, tabs and container Blox
     * are always created afresh. Every name starts with "ffwd", so setCurrentReport keeps them.
     */
    private void createFFBlox() throws ServerBloxException, InvalidParameterException {

        // Create Tree BLOX
        reportNavigationTree = new TreeFormBlox();
        reportNavigationTree.init(bloxContext, "ffwdNavigationBlox");

        // Tab switches go to the UI control once init has created it; before that a tab change is
        // simply accepted. The tab keys public, private and group match the report types that
        // getReport understands.
        reportViewSelector = new FastForwardTabs(resource){
                    public boolean handleTab(String name) {
                        if(uiControl != null)
                            return uiControl.handleNewTab(name);
                        return true;
                    }};
        reportViewSelector.init(bloxContext, "ffwdSwitchView");

        reportViewSelector.addTab(getString("PUBLIC_ACCESS"), "public");
        reportViewSelector.addTab(getString("PRIVATE_ACCESS"), "private");
        reportViewSelector.addTab(getString("GROUP_ACCESS"), "group");
        // The first tab, public, starts selected.
        reportViewSelector.setSelected(0);
        reportViewSelector.setPrefix("images/tab");


        // Create Repository BLOX
        repositoryBlox = (RepositoryBlox) bloxContext.getBlox("ffwdRepoBlox");
        if ( repositoryBlox == null ) {
            repositoryBlox = new RepositoryBlox();
            repositoryBlox.init(bloxContext, "ffwdRepoBlox");
        }

        // Create Bookmarks BLOX
        bookmarksBlox = (BookmarksBlox) bloxContext.getBlox("ffwdBookmarksBlox");
        if ( bookmarksBlox == null ) {
            bookmarksBlox = new BookmarksBlox();
            bookmarksBlox.init(bloxContext, "ffwdBookmarksBlox");
        }

        // Create Toolbar BLOX
        toolbar = new ContainerBlox();
        toolbar.init(bloxContext, "ffwdToolbarBlox");

        //Create toolbar for help content
        helpToolbar = new ContainerBlox();
        helpToolbar.init(bloxContext, "ffwdToolbarHelpBlox");

        reportTitle = new ContainerBlox();
        reportTitle.init(bloxContext, "ffwdReportTitleBlox");

        reportDescription = new ContainerBlox();
        reportDescription.init(bloxContext, "ffwdReportDescriptionBlox");

        reportHelpLink = new ContainerBlox();
        reportHelpLink.init(bloxContext, "ffwdReportHelpLinkBlox");

    }

    public SavedState getSavedState() {
        return savedState;
    }

    /**
     * Get the session Locale
     * @return Locale The locale of the Blox context.
     */
    public Locale getLocale() {
        return bloxContext.getLocale();
    }

    /**
     * Get all the Locales supported by this application
     * @return Locale[] an array of Locales
     */
    public Locale [] getLocales() {
        return bloxContext.getLocales();
    }


    public String getAppURL() {
        return appURL;
    }

    public void setAppURL(String appURL) {
        this.appURL = appURL;
    }

    /**
     * Returns the File that corresponds to the application's
     *  configuration file.
     * @return File The configuration file
     */
    public File getConfigFile() {
        // Always resolves against appDirectory and does not consult any file set on appConfig.
        return new File(appDirectory, CONFIG_FILE);
    }


    public String getContextPath() {
        return contextPath;
    }

    public AdminControl getAdminControl() {
        return adminControl;
    }

    public TreeFormBlox getReportNavigationTree() {
        return reportNavigationTree;
    }

    public FastForwardTabs getReportViewSelector() {
        return reportViewSelector;
    }

    public ContainerBlox getToolbar() {
        return toolbar;
    }

    public ContainerBlox getHelpToolbar(){
        return helpToolbar;
    }

    public ContainerBlox getReportTitleBlox(){
        return reportTitle;
    }

    public ContainerBlox getReportDescriptionBlox(){
        return reportDescription;
    }

    public RepositoryBlox getRepositoryBlox() {
        return repositoryBlox;
    }

    public BookmarksBlox getBookmarksBlox() {
        return bookmarksBlox;
    }

    public AppConfiguration getAppConfiguration() {
        return appConfig;
    }

    public User getUser() {
        return user;
    }

    public Report getCurrentReport() {
        return currentReport;
    }

    /**
     * Switches the session to another report, or to none when given null. Blox created by
     * templates are deleted first, under this object's lock so that two calls do not delete the
     * same set at once; Blox whose names start with "ffwd" survive. The UI then resets its
     * toolbar, help toolbar, title, description and help link.
     */
    public void setCurrentReport(ReportImpl report) throws ServerBloxException {
        // Clear all BLOXes created by FastForward template
        synchronized (this) {
            Blox[] bloxes = bloxContext.getBlox();
            for (int i = 0; i < bloxes.length; ++i) {
                if (!bloxes[i].getBloxName().startsWith("ffwd"))
                    bloxes[i].deleteBlox();
            }

        }
        this.currentReport = report;

        // Update the toolbar
        uiControl.updateToolbar();
        uiControl.updateToolbarHelp();
        uiControl.updateTitleLoading();
        uiControl.clearDescription();
        uiControl.clearHelpLink();

        if (report == null) {
            savedState.init(null, null);
        } else {
            savedState.init(report,uiControl.getVisibility());
        }


    }

    /**
     * Write failures never propagate: an IOException becomes a server Message that carries the
     * text instead.
     */
    public void log(int level, String text) {
        try {
            logFile.writeln(level, text);
        } catch (IOException ex) {
            new Message(6, contextPath,
                        getString("WARNING_LOG_FAILED", new Object[] {text})).send();
        }
    }

    /**
     * A null text is replaced by the exception's class name. If writing the log fails, the stack
     * trace goes to standard error; in every case a Message carrying the exception is sent as
     * well.
     */
    public void log(int level, String text, Throwable ex) {
        if (text == null) {
            text = ex.getClass().getName();
        }

        try {
            logFile.writeln(level, text, ex);
        } catch (IOException ioEx) {
            ex.printStackTrace(System.err);
        }

        new Message(6, getString("ERROR_EXCEPTION_LOGGED", new Object [] {contextPath}), ex).send();
    }

    /**
     * Both overloads need the bundle loaded in init; params fill the placeholders of the message
     * found under key.
     */
    public String getString(String key){
        return resource.getString(key);
    }

    public String getString(String key, Object[] params){
        return resource.getString(key, params);
    }

    /**
     * Shorthand for a public report; see the three-argument form.
     */
    public ReportImpl getReport(String reportId) throws NoAccessException {
        return getReport(reportId, "public", null);
    }

    /**
     * Looks the id up in the configuration that matches type: the application's for public, the
     * user's for private, the named group's for group. An unknown type or id yields null. Group
     * reports first require membership, and any report found has to pass canViewReport for this
     * user, otherwise NoAccessException is thrown with the report id.
     */
    public ReportImpl getReport(String reportId, String type, String group)
        throws NoAccessException
    {
        ReportImpl report = null;
        if (type.equals("public")) {
            report = appConfig.getReport(reportId);
        } else if (type.equals("private")) {
            report = userConfig.getReport(reportId);
        } else if (type.equals("group")) {
            // Make sure the user belongs to the group before returning
            // a report within that group.
            if (!user.isInGroup(group)) {
                throw new NoAccessException(-12301,
                                            new String [] {reportId});
            }
            // Membership was checked above; the map holds the configurations that init loaded for
            // the user's groups.
            GroupConfiguration gc = (GroupConfiguration) groupConfigMap.get(group);
            report = gc.getReport(reportId);
        }

        if (report == null) {
            return null;
        }

        // Make sure user can view the report
        if (!report.canViewReport(user)) {
            throw new NoAccessException(-12301,
                                        new String[] {report.getId()});
        }

        return report;
    }

    /**
     * Returns the cached template and rescans the template directory once on a miss. If the name
     * is still unknown, the error is logged and a MissingTemplate placeholder is returned instead
     * of null. The placeholder is not cached, so the next request for that name rescans again.
     */
    public TemplateImpl getTemplate(String templateName) throws TemplateException {

        if (templateCache.containsKey(templateName))
            return (TemplateImpl) templateCache.get(templateName);

        // Cache the templates in case we find the one we are looking for...
        getTemplates();

        if (templateCache.containsKey(templateName))
            return (TemplateImpl) templateCache.get(templateName);

        log(LogFile.ERROR, getString("ERROR_LOADING_TEMPLATE",
                             new Object[] {templateName}),
            new TemplateException(getString("ERROR_LOADING_TEMPLATE",
                                  new Object[] {templateName})));

        return new MissingTemplate(templateName);
    }

    /**
     * Joins path onto the application root; it does not check that the file exists.
     */
    public String getRealPath(String path) {
        return (new File(appDirectory, path)).getPath();
    }

    /**
     * Rescans the templates directory on every call and reconciles the cache: names no longer
     * found are dropped and new ones are added. For names already cached, the fresh data is copied
     * into the cached object, so references handed out earlier stay current. The result comes from
     * the cache's values, in no fixed order.
     */
    public Template[] getTemplates() throws TemplateException {
        // Check to see if any of the templates have changed...
        // If they have, we need to load up the relevant templates and
        // give them a chance to update the report object
        File dir = new File(getRealPath(TEMPLATE_DIRECTORY));
        Template[] templates = TemplateImpl.getTemplates(dir, getLocale());

        // Swap in the new templates, remove any templates that we
        // are no longer going to use.
        Iterator iter = templateCache.keySet().iterator();
        // Names are collected first and removed afterwards, because removing from the map while
        // iterating its key set would make the iterator fail.
        Vector templatesToBeRemoved = new Vector();
        while (iter.hasNext()) {
            String name = (String) iter.next();
            if (!contains(name, templates)){
                templatesToBeRemoved.addElement(name);
            }
        }

        for (int i = 0; i < templatesToBeRemoved.size(); ++i) {
            templateCache.remove(templatesToBeRemoved.elementAt(i));
        }

        // Now, either add the object to the cache or assign the report
        // data to the existing object.
        for (int i = 0; i < templates.length; ++i) {
            Template template = templates[i];
            if (!templateCache.containsKey(template.getName())) {
                templateCache.put(template.getName(), template);
            } else {
                // copyTo fills the existing object, which keeps it as the instance held in the
                // cache.
                TemplateImpl cachedTemplate = (TemplateImpl) templateCache.get(template.getName());
                ((TemplateImpl) template).copyTo(cachedTemplate);
            }
        }
        return (Template[]) templateCache.values().toArray(new Template[templateCache.values().size()]);
    }

    /**
     * Returns a boolean value to indicate if the template name,
     * compared case-sensitively, is in the array of templates
     * @param templateName String The name of the template
     * @param templates Template[] The array of templates
     * @return boolean indicates if the template name is in the array
     */
    private boolean contains(String templateName, Template[] templates) {
        for (int i = 0; i < templates.length; ++i) {
            if (templates[i].getName().equals(templateName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resource paths resolve under RESOURCE_DIR in the application directory; an empty name yields
     * the directory itself.
     */
    public String getResourcePath() {
        return getResourcePath("");
    }

    public String getResourcePath(String name) {
        return getRealPath(RESOURCE_DIR + name);

    }

    /**
     * These parameter accessors pass straight through to the application configuration.
     */
    public String getParameter(String name) {
        return appConfig.getParameter(name);
    }

    public String getParameter(String name, String defVal) {
        return appConfig.getParameter(name, defVal);
    }

    public String[] getParameterValues(String name) {
        return appConfig.getParameterValues(name);
    }

    public String[] getParameterNames() {
        return appConfig.getParameterNames();
    }

    /**
     * Each of these getters returns its default when the parameter is missing, for example render
     * mode "dhtml" and theme "coleman"; the setters write into appConfig.
     */
    public String getRenderMode() {
        return appConfig.getParameter(RENDER_MODE, "dhtml");
    }

    public void setRenderMode(String renderMode) {
        appConfig.setParameter(RENDER_MODE, renderMode);
    }

    public String getTheme() {
        return appConfig.getParameter(THEME, "coleman");
    }

    public void setTheme(String theme) {
        appConfig.setParameter(THEME, theme);
    }

    public String getTitle() {
        return appConfig.getParameter(TITLE, "FastForward Application");
    }

    public void setTitle(String title) {
        appConfig.setParameter(TITLE, title);
    }

    public String getLogo() {
        return appConfig.getParameter(LOGO, "zalnenex.gif");
    }

    public void setLogo(String image) {
        appConfig.setParameter(LOGO, image);
    }

    public String getFooter() {
        return appConfig.getParameter(FOOTER, "Copyright 2004 IBM Corporation. All rights reserved.");
    }

    public void setFooter(String footer) {
        appConfig.setParameter(FOOTER, footer);
    }

    public String getAdminRole() {
        //read role from application parameter.
        //default is ZalnenexAdministrator
        return appConfig.getParameter(ADMIN_ROLE, "ZalnenexAdministrator");
    }

    /**
     * Returns an empty string, not null, when no admin e-mail is configured.
     */
    public String getAdminEmail() {
        return appConfig.getParameter(ADMIN_EMAIL, "");
    }


    public String getVersionString() {
        return "" + MAJOR_VERSION + "." + MINOR_VERSION;
    }

    public void setAdminEmail(String adminEmail) {
        appConfig.setParameter(ADMIN_EMAIL, adminEmail);
    }

    public UserConfiguration getUserConfiguration() {
        return userConfig;
    }

    /**
     * Returns null for a group the user did not belong to when init ran.
     */
    public GroupConfiguration getGroupConfiguration(String group) {
        return  (GroupConfiguration) groupConfigMap.get(group);
    }

    /**
     * Walks the user's current groups in order and skips any without a loaded configuration, so
     * the array can be shorter than the group list.
     */
    public GroupConfiguration[] getGroupConfigurations() {
        Vector gcs = new Vector();
        String [] groups = user.getGroups();
        for (int i = 0, n = groups.length; i < n; ++i) {
            GroupConfiguration gc =
                (GroupConfiguration) groupConfigMap.get(groups[i]);
            if (gc != null) gcs.add(gc);
        }
        return (GroupConfiguration[]) gcs.toArray(new GroupConfiguration[gcs.size()]);
    }

    public BloxContext getBloxContext() {
        return bloxContext;
    }

    public UIControl getUIControl() {
        return uiControl;
    }

    /**
     * Builds the report page URL with the render mode appended. The print, Excel and mail variants
     * below differ only in the page and render value, and the mail one adds mail=true.
     */
    public String getReportURL(Report report) {
        StringBuffer url = new StringBuffer(getReportURL("report.jsp", (ReportImpl) report));
        url.append("&render=");
        url.append(getRenderMode());
        return url.toString();
    }

    public String getPrintURL(Report report) {
        StringBuffer url = new StringBuffer(getReportURL("print.jsp", (ReportImpl) report));
        url.append("&render=printer");
        return url.toString();
    }

    public String getExportToExcelURL(Report report) {
        StringBuffer url = new StringBuffer(getReportURL("excel.jsp", (ReportImpl) report));
        url.append("&render=xls");
        return url.toString();
    }

    public String getMailURL(Report report) {
        StringBuffer url = new StringBuffer(getReportURL("mailreport.jsp", (ReportImpl) report));
        url.append("&render=");
        url.append(getRenderMode());
        url.append("&mail=true");
        return url.toString();
    }

    public void setLogLevel(int logLevel) {
        logFile.setLogLevel(logLevel);
    }

    public int getLogLevel() {
        return logFile.getLogLevel();
    }

    private String getReportURL(String pageURL, ReportImpl report) {
        StringBuffer url = new StringBuffer(getAppURL());

        url.append(pageURL);
        url.append("?report=");
        url.append(report.getId());
        url.append("&type=");
        url.append(report.getVisibility());
        url.append("&theme=");
        url.append(getTheme());

        if (report.getVisibility().equals("group")) {
            url.append("&group=");
            url.append(((GroupConfiguration) report.getConfig()).getGroup());
        }
        return url.toString();
    }



    /**
     * Finds a locale-specific variant of a resource by inserting _target before the extension,
     * trying targets from most to least specific. Example with targets [fr_CA, fr]:
     * "images/logo.gif?v=2" splits into name logo, suffix .gif and query ?v=2, then tries
     * images/logo_fr_CA.gif and images/logo_fr.gif under the application directory. The first hit
     * is returned with the query re-attached; with no hit the input comes back unchanged.
     */
    public String getLocalizedURL(String resourceURL)
    {
        File file = new File(resourceURL);
        String base = file.getName();
        String name = base;
        String suffix = "";
        String querySuffix = "";

        int i = base.lastIndexOf('.');
        if(i >= 0)
        {
            name   = base.substring(0, i);
            suffix = base.substring(i);
        }
        i = suffix.indexOf('?');
        if(i >= 0)
        {
            querySuffix = suffix.substring(i);
            suffix = suffix.substring(0, i);
        }
        StringBuffer filePath = new StringBuffer();
        String targets[] = getLocaleTargets();
        for(i = 0; i < targets.length; i++)
        {
            filePath.setLength(0);
            filePath.append(file.getParent())
                    .append('/')
                    .append(name)
                    .append('_')
                    .append(targets[i])
                    .append(suffix);
            File localizedFile = new File(getRealPath(filePath.toString()));
            // The result has backslashes replaced with slashes, because File.getParent uses the
            // platform separator.
            if(localizedFile.exists())
                return filePath.toString().replace('\\', '/') + querySuffix;
        }
        return resourceURL;
    }

    /**
     * Localizes baseURL + resourceSuffix and returns only the part after baseURL's length.
     * Example: base "ui/" and suffix "help/index.html" give "help/index_fr.html" when
     * ui/help/index_fr.html exists.
     */
    public String getLocalizedURL(String baseURL, String resourceSuffix)
    {
        String resourceURL = getLocalizedURL(new StringBuffer().append(baseURL).append(resourceSuffix).toString());
        return resourceURL.substring(baseURL.length());
    }

    /**
     * Fetch locale targets.
     * Locale targets are an ordered list of sublocale strings,
     * based on the contained language and region for a locale.
     * @return The application's locale targets.
     */
    public String[] getLocaleTargets()
    {
        return localeTargets;
    }

    /**
     * Builds the targets from most to least specific: fr_CA gives ["fr_CA", "fr"], plain fr gives
     * ["fr"], and a locale with only the country US gives ["_US"]. A locale with neither a
     * language nor a country gives an empty array.
     */
    public static String[] getLocaleTargets(Locale locale)
    {
        StringBuffer target = new StringBuffer();
        String language = locale.getLanguage();
        int languageLength = language.length();
        String country = locale.getCountry();
        int countryLength = country.length();
        if(languageLength + countryLength == 0)
            return new String[0];
        ArrayList sublocales = new ArrayList();
        target.append(language);
        if(languageLength > 0)
            sublocales.add(target.toString());
        if(countryLength > 0)
        {
            target.append('_').append(country);
            sublocales.add(target.toString());
        }

        // The list was filled general-first, so copying it backwards puts the most specific target
        // first.
        String targets[] = new String[sublocales.size()];
        for(int i = 0; i < targets.length; i++)
            targets[i] = (String)sublocales.get(targets.length - 1 - i);

        return targets;
    }


    /**
     * Returns a JavaScript snippet that runs functionName on the CALLBACK_OBJ object only if that
     * object is defined in the page, so a page without it raises no script error. functionName is
     * appended verbatim, followed by a semicolon.
     */
    public String getCallbackFunction(String functionName)
    {
        String call = "";
        if("".equals(""))
            call = (new StringBuffer())
                    .append("if (typeof(")
                    .append(CALLBACK_OBJ)
                    .append(")!='undefined'){")
                    .append(CALLBACK_OBJ)
                    .append(".")
                    .append(functionName)
                    .append(";}").toString();
         else
            call = (new StringBuffer())
                    .append("if(typeof()")
                    .append("!= 'undefined' && typeof(")
                    .append(CALLBACK_OBJ)
                    .append(") != 'undefined'){")
                    .append(CALLBACK_OBJ)
                    .append(".")
                    .append(functionName)
                    .append(";}").toString();
         return call;
    }



    public void valueBound(HttpSessionBindingEvent event) { }

    /**
     * Logs the end of the session only if init got as far as creating the user.
     */
    public void valueUnbound(HttpSessionBindingEvent event) {
        if (user != null) {
            log(LogFile.INFO, getString("INFO_SESSION_ENDED", new Object [] {user.getName()}));
        }
    }

    /**
     * Backslashes are turned into slashes so the suffix test works on any platform's path; the
     * suffix compared depends on the server type.
     */
    public boolean isTemplateApplication() {
        String path = appDirectory.getPath().replace('\\', '/');

        if (isIBMWebSphere()) {
            return (path.endsWith(APP_STUDIO_EAR));
        } else {
            return (path.endsWith(APP_STUDIO_PATH));
        }
    }

    public int getMajorVersion() {
        return this.MAJOR_VERSION;
    }

    public int getMinorVersion() {
        return this.MINOR_VERSION;
    }

    /**
     * True when the repository lists either sample data source name, compared case-insensitively;
     * a ServerBloxException while listing counts as not available.
     */
    public boolean isSampleDataSourceAvaliable(){

        try{
            String names[] = getRepositoryBlox().getDataSourceNames();

            for (int i = 0; i < names.length; i++){
                if (names[i].equalsIgnoreCase(ESSBASE_DATASOURCE_NAME) ||
                    names[i].equalsIgnoreCase(MSAS_DATASOURCE_NAME))
                    return true;
            }
        }catch(ServerBloxException eb){
            return false;
        }

        return false;
    }

    /**
     * Clones this web application into a new one at contextPath. It copies the whole application
     * directory into the server's default applications home, rewrites the copied configuration's
     * title and administrator role, registers a web descriptor, and imports the result through the
     * application manager. It throws IllegalStateException if contextPath is already in use.
     */
    protected Application createApplication(String contextPath, String
                        displayName, String description, String role)
                                        throws Exception
    {

        IWASAdapter wasAdapter = Server.getServer().getWASAdapter();

        if (wasAdapter.exists(contextPath, contextPath))
            throw new IllegalStateException("Application context " +
                                            contextPath +
                                            " already exists.");

        //create a new application
        ApplicationManager appMgr =
                        (ApplicationManager) ServiceManager.getService
                            (ServiceManager.SVC_APPMGR, null);

        // The new root is a folder named after the context path, and the web descriptor's context
        // root becomes "/" + contextPath.
        File appRootDir = new File(wasAdapter.getWASDefaultAppsHome(), contextPath);

        // On the EAR-based server type, a leftover EAR with the same name beside that folder is
        // deleted before the copy.
        if (isIBMWebSphere()){

            File earFile = new File(appRootDir.getParentFile(), contextPath + ".ear");

            if (earFile.exists()){
                earFile.delete();
            }
        }

        //copy the entire directory.
        FileUtils.copyDirectory(appDirectory, appRootDir);

        //update the config file.
        File newConfig = new File(appRootDir, CONFIG_FILE);

        // A separate AppConfiguration is pointed at the copied config file before reading, so the
        // new title and role are saved into the copy rather than into this application's
        // configuration.
        AppConfiguration config = new AppConfiguration();
        config.init(this);

        config.setConfigFile(newConfig);
        config.readConfig();

        //update the file.
        config.setParameter(TITLE, displayName);
        config.setParameter(ADMIN_ROLE, role);

        config.saveConfig();

        //create web descriptor.
        WebDescriptor desc = wasAdapter.createWebDescriptor(contextPath, contextPath, "/" + contextPath, appRootDir);
        desc.setDisplayName(displayName);
        // The display name is always set, and the description only when it is non-empty.
        if (description != null && description.length() > 0)
            desc.setDescription(description);
        desc.save();

        //start a fresh log file for the new application.
        File newLogFile = new File(appRootDir, LOGFILE);
        // The copied directory includes this application's log; deleting it means the new
        // application's log holds only the creation entry.
        if (newLogFile.exists())
            newLogFile.delete();

        LogFile newAppLog = new LogFile(displayName, getLocale());
        newAppLog.setFile(newLogFile);
        newAppLog.writeln(LogFile.INFO, getString("APPLICATION_CREATED"));

        wasAdapter.addWebDescriptor(desc);

        // The import runs after the descriptor is registered; the descriptor is then fetched again
        // by name to see whether the server kept it.
        com.zalnenex.server.application.Application app = appMgr.importZalnenexApplication(contextPath, contextPath);

        WebDescriptor wd = wasAdapter.getWebDescriptor(contextPath, contextPath);

        // If no descriptor is found on the EAR-based server type, a new one is created and
        // registered, its names are copied onto the application, and null is returned. Otherwise
        // the descriptor is refreshed, the application is loaded and saved, and an admin handle
        // keyed by its primary name is returned.
        if (isIBMWebSphere() && wd == null){

            wd = wasAdapter.createWebDescriptor(contextPath, contextPath, "/" + contextPath, appRootDir);
            wasAdapter.addWebDescriptor(wd);
            app.setDisplayName(wd.getDisplayName());
            app.setDescription(wd.getDescription());

            return null;

        }else{
            wasAdapter.refreshWebDescriptor(wd);
            app.load();
            app.save(false, false);

            return new ApplicationAdminImpl(app.getPrimaryName(), appMgr);
        }
    }


    public boolean isIBMWebSphere() {

        return Server.getServer().isIBMWebSphere();
    }

    /**
     * Empties the session log and then writes a single note that it was cleared.
     */
    public void clearLogFile() throws IOException {

        logFile.clear();
        logFile.writeln(LogFile.INFO, getString("LOGFILE_CLEARED"));
    }

    /**
     * Checks the request parameters and returns nothing. report has to be present, otherwise
     * IllegalStateException; a missing or blank type stands for public, and any value other than
     * public, private or group is rejected. The group type also needs a non-blank group parameter,
     * and all failures carry localized messages.
     */
    public void validateReportParams(HttpServletRequest req){
        String reportName = req.getParameter("report");
        if (reportName == null){
            throw new IllegalStateException(getString("ERROR_MISSING_REPORT_PARAMETER"));
        }

        String type = req.getParameter("type");
        if (type == null || type.trim().equals("")){
            type = "public";
        }else if (!type.equals("public") &&
                !type.equals("private") &&
                !type.equals("group")){
            throw new IllegalArgumentException(getString("ERROR_BAD_REPORT_TYPE"));
        }

        if (type.equals("group")){

            String group = req.getParameter("group");
            if (group == null || group.trim().equals("")){
                throw new IllegalArgumentException(getString("ERROR_GROUP_REPORT_WITHOUT_GROUP"));
            }
        }
    }

    public ContainerBlox getReportHelpLinkBlox(){
        return reportHelpLink;
    }

    public FastForwardResourceBundle getResourceBundle(){
        return resource;
    }

    /**
     * The placeholder that getTemplate returns for an unknown name. It reports no parameters,
     * sends report viewing to missingtemplate.jsp, and has no print or Excel page (both null).
     */
    class MissingTemplate extends TemplateImpl {

        /**
         * Keeps the requested name so that getName and the display texts echo it.
         */
        String name;

        public MissingTemplate(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getDisplayName() {
            return "Missing Template: " + name;
        }

        public String getDescription() {
            return "Missing template " + name;
        }

        public Parameter getParameter(String name) {
            return null;
        }

        public Parameter[] getParameters() {
            return new Parameter[0];
        }

        public String getReportURL() {
            return "missingtemplate.jsp";
        }

        public String getPrintPageURL() {
            return null;
        }

        public String getExcelPageURL() {
            return null;
        }

        public void setValidator(ReportValidator validator) {
            // Ignored. We'll never validate the report parameter form.
        }

        /**
         * Points one directory up to the same missing-template page, unlike the bare page name
         * from getReportURL.
         */
        public String getEditPageURL() {
            return "../missingtemplate.jsp";
        }
    }

}
