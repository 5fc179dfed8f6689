/*
 * Keeps the report navigation tree, the toolbars and the title, description and help-link widgets
 * in step with the current report held by the application context. Three tree roots (public,
 * private, group) are built from their configurations, and the visibility field picks the one
 * shown in the tree widget. Moving, creating and deleting reports each reload the configuration,
 * change its navigation tree, save it and rebuild the matching root. The context must be set
 * (through init or setContext) before anything else, because almost every method reads user,
 * configuration, strings or the current report from it.
 */
package fastforward;

import com.zalnenex.blox.ContainerBlox;
import com.zalnenex.blox.ServerBloxException;
import com.zalnenex.blox.form.FormEvent;
import com.zalnenex.blox.form.FormEventListener;
import com.zalnenex.blox.form.TreeFormBlox;
import com.zalnenex.blox.uimodel.BloxModel;
import com.zalnenex.blox.uimodel.core.Button;
import com.zalnenex.blox.uimodel.core.ClientLink;
import com.zalnenex.blox.uimodel.core.Controller;
import com.zalnenex.blox.uimodel.core.Dialog;
import com.zalnenex.blox.uimodel.core.DialogController;
import com.zalnenex.blox.uimodel.core.IModelDispatcher;
import com.zalnenex.blox.uimodel.core.MessageBox;
import com.zalnenex.blox.uimodel.core.ModelException;
import com.zalnenex.blox.uimodel.core.ModelResource;
import com.zalnenex.blox.uimodel.core.Static;
import com.zalnenex.blox.uimodel.core.Toolbar;
import com.zalnenex.blox.uimodel.core.ToolbarButton;
import com.zalnenex.blox.uimodel.core.event.ClickEvent;
import com.zalnenex.blox.uimodel.core.event.IEventHandler;
import com.zalnenex.util.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UIControl {
	/**
	 * Source of the user, configurations, current report, localized strings and URLs; null until
	 * init or setContext runs.
	 */
	private AppContextImpl appContext;
	private TreeFormBlox treeBlox;
	/**
	 * Expected to be "public", "private" or "group"; updateTree and buildTree treat any other
	 * value as group.
	 */
	private String visibility = "public"; //Default to public
    /**
     * Used only by handleNewTab, to reach a dispatcher for the pollUI callback, so it must be set
     * before a tab switch.
     */
    private FastForwardTabs navigationSwitcher;
    private Toolbar toolbar;
    /**
     * Built by buildTree and null until then; updateTree hands the tree widget whichever root
     * matches visibility.
     */
    private TreeFormBlox.Folder privateRoot, groupRoot, publicRoot;
    /**
     * The four widget fields stay null until their set...Blox method creates or loads them.
     */
    private Static reportTitle;
    private Static reportDescription;
    private Toolbar helpToolbar;
    private Static reportHelpLink;
       
    /**
     * Builds all three roots up front, so updateTree has a root for any visibility; the tree
     * widget can be attached later.
     */
    public void init( AppContextImpl appContext ) {
        this.appContext = appContext;
        
        buildTree( "public" );
        buildTree( "private" );
        buildTree( "group" );
    }
    
    /**
     * A null configuration fails both instanceof tests and so rebuilds the group tree, as does any
     * type other than user or app configuration.
     */
    private void buildTree( IConfiguration configuration ) {
        if( configuration instanceof UserConfiguration ) {
            this.buildTree( "private" );
        }
        else if( configuration instanceof AppConfiguration ) {
            this.buildTree( "public" );
        }
        else {
            //configuration instanceof GroupConfiguration
            this.buildTree( "group" );
        }
    }
            
    /**
     * A new helper is used on every call. The group root is built from all group configurations
     * together, so a change in one group rebuilds every group's entries; a null treeType throws on
     * equals.
     */
    public void buildTree(String treeType) {
        TreeFormBloxHelper treeBuilder = new TreeFormBloxHelper();
        if( treeType.equals( "private" ) ) {
            privateRoot = treeBuilder.createTree( appContext.getUserConfiguration(), appContext.getUser(), appContext.getResourceBundle() );
            // Expanded so the first level of each root is open when shown.
            privateRoot.setExpanded( true );
        } else if(treeType.equals("public")) {
            publicRoot = treeBuilder.createTree( appContext.getAppConfiguration(), appContext.getUser(), appContext.getResourceBundle() );
            publicRoot.setExpanded( true );
        } else {
            groupRoot = treeBuilder.createGroupTree( appContext.getGroupConfigurations(), appContext.getUser(), appContext.getResourceBundle() );
            groupRoot.setExpanded( true );
        }       
    }

    /**
     * Each call registers a further listener on the given widget; updateTree runs even for null
     * and returns at once in that case.
     */
    public void setTreeBlox(TreeFormBlox treeBlox) {
        this.treeBlox = treeBlox;
        if(treeBlox != null) {
		    treeBlox.addFormEventListener(new NavigationTreeListener());
        }
        updateTree();
	}
    
    public String getVisibility() {
        return visibility;
    }

	/**
	 * Guarantees a root folder before moving or creating items; the folder always gets the id
	 * "privateNavigation" and the private labels, whatever configuration the tree belongs to.
	 */
	private void setNavigationRoot( NavigationTree tree ) {
	    //if navigationRoot is null, create one so all private reports will be put in "privateNavigation" folder
	    if ( tree.getNavigationRoot() == null ) {
	        tree.setNavigationRoot( new NavigationTree.Folder( "privateNavigation", appContext.getString( "PRIVATE_REPORT_LABEL" ) , appContext.getString( "PRIVATE_REPORT_DESC" ) ) );
	    }
	}
	
    //From client: Move a report in navigation file and update treeBlox.
    public void moveItem(String itemId, String destinationId, int position, IConfiguration configuration) throws Exception {
        // Reloads the configuration first so the move is made against what readConfig loads, not a
        // tree changed since.
        configuration.readConfig();
        NavigationTree navigationTree = configuration.getNavigationTree();
        setNavigationRoot( navigationTree );
        // Both item and destination are looked up by id in the same tree; position goes to move
        // unchanged.
        NavigationTree.Item item = navigationTree.find( itemId );
        NavigationTree.Folder destination = navigationTree.findFolder( destinationId );
        navigationTree.move( item, destination, position );
        // Saves and then rebuilds only the root for this configuration's kind.
        saveAndUpdate(configuration);
    }
    
    //Add a new report in navigation file and update treeBlox and save config file.
    public void createReport(ReportImpl sourceReport, String label, String userDescr, NavigationTree.Folder folder,SavedStateImpl savedState, IConfiguration configuration ) throws Exception {
        // Reloads before adding, as moveItem does, so the new item joins the tree readConfig just
        // loaded.
        configuration.readConfig();
        NavigationTree navigationTree = configuration.getNavigationTree();
        setNavigationRoot( navigationTree );
        NavigationTree.Item newItem = null;
        String group = null;
        // Get group name if necessary
        if ( configuration instanceof GroupConfiguration ) {
        	// group stays null for user and app configurations; it is passed to createNewItem and
        	// later picks the saved-state scope.
        	group = ((GroupConfiguration)configuration).getGroup();
        }
        // The item's id becomes the report id, which is how updateTree and the tree listener later
        // match tree entries to reports.
        newItem = navigationTree.createNewItem( folder,group );
        
        ReportImpl report = new ReportImpl();
        report.setId( newItem.getId() );
        report.setOwner( appContext.getUser().getName() );
        report.setLabel( label );
        report.setDescription( userDescr );
        // The source template must be a TemplateImpl, or this cast throws before anything is
        // saved.
        report.setTemplate((TemplateImpl)sourceReport.getTemplate());
        report.setConfig(configuration);
        //copy the report parameters into the new report
        String [] parameterNames = sourceReport.getParameterNames();
        // Copies every parameter with all its values; a source with parameters "region" and "year"
        // gives the new report the same two names and values.
        for(int i = 0; i < parameterNames.length; i++ ) {
            report.setParameter( parameterNames[i], sourceReport.getParameterValues( parameterNames[i]) );
        }
        
        
        // The new report gets a fresh SavedStateData rather than the source's; the save below
        // stores it under the new id.
        report.setSavedStateData(new SavedStateData());
        // update Navigation Tree
        newItem.setLabel( label );
        newItem.setDescription( userDescr );
        // Only group configurations use the "group" scope; user and app configurations alike are
        // saved under "private".
        if(group == null) {
            savedState.save(report.getId(), report.getSavedStateData(), "private");
        }else {
            savedState.save(report.getId(), report.getSavedStateData(), "group");   
        }
        
        // Added only after the saved state is written; saveAndUpdate then writes the configuration
        // and rebuilds its tree.
        configuration.addReport( report );
        saveAndUpdate(configuration);
    } 
    
    /* save the configuration and rebuild the tree. */
    private void saveAndUpdate(IConfiguration configuration) throws Exception {
        // If saving throws, the rebuild is skipped and the tree keeps its previous content.
        saveConfigFile(configuration);
        updateTree(configuration);
    }
    
    /* Only update treeBlox */
    public void updateTree(IConfiguration configuration) {
        buildTree( configuration );
        updateTree();
    }
    
    /* update the tree to reflect any changes.
     * A report may have been deleted or a new report added. */
    private void updateTree() {
        // Without a widget there is nothing to refresh, which is why setTreeBlox may be called
        // with null.
        if (treeBlox == null)
            return;
        try{
            // The same visibility string chooses the root here and filters the selection below.
            if(this.visibility.equals("private"))
                treeBlox.setRoot(this.privateRoot);
            else if(this.visibility.equals("public"))
                treeBlox.setRoot(this.publicRoot);
            else 
                treeBlox.setRoot(this.groupRoot);
            treeBlox.setRootVisible(true);
            
            //check the visibility.  Only report with the same visibility should be selected
            
            ReportImpl report = (ReportImpl)appContext.getCurrentReport();
            // A report is selected only when its visibility matches the tab: with visibility
            // "public" and a current report from a UserConfiguration, getReportVisibility gives
            // "private", so the selection is cleared instead.
            if(report != null && this.visibility.equals( this.getReportVisibility( report )) ) {
                TreeFormBlox.Item item = treeBlox.find(report.getId());
                 treeBlox.setSelected(item);
            } else 
                treeBlox.setSelected((TreeFormBlox.Item)null);
            // Issued once, after both root and selection are set.
            treeBlox.changed();
        } catch(ModelException model) {
            // Model errors are logged and not rethrown, so callers continue with the tree possibly
            // out of date.
            appContext.log( LogFile.ERROR, "Unexpected model exception ", model );
        }
    }
    
    //Clear report, toolbar and title.
    public void clearReport() {
        // The current report is cleared first so every update below sees null and blanks its
        // widget.
        try{
            //clear report
            appContext.setCurrentReport(null);
            updateTree();
            updateToolbar(); updateToolbarHelp(); //update toolbar to be in sync
            updateTitle();  //update report title to be in sync.
            updateDescription(); // Clear description
            updateHelpLink(); //Clear help link too.
        } catch(ServerBloxException sb) {
            // Only ServerBloxException is caught here; the IllegalStateException that the update
            // methods throw reaches the caller.
            sb.printStackTrace();
        }
    }
    
    /* Write the configuration */ 
    private void saveConfigFile(IConfiguration configuration) throws Exception {
        configuration.saveConfig();
    }

    /*Delete this report.
     * If anything goes wrong, the error is logged and rethrown.*/ 
    public void deleteReport(ReportImpl report) throws Exception {
        // A null report is ignored without error.
        if (report == null)
            return;
        try {
            //Check if the true owner is deleting the report.
            IConfiguration configuration = report.getConfig();
            // The configuration is taken from the report itself, so the delete goes to whichever
            // public, private or group configuration owns it.
            configuration.readConfig();
            // Ownership is compared by user name; a report with a null owner never matches and is
            // refused.
            if(!appContext.getUser().getName().equals(report.getOwner())) {
                throw new SecurityException(appContext.getString( "ERROR_ONLY_OWNER_DELETES" ));
            }
            //remove the report from the configuration, then save it and update the tree.
            configuration.deleteReport(report.getId());
            saveAndUpdate(configuration);
            // The current report is cleared only after the save and rebuild succeed.
            appContext.setCurrentReport(null);
        } catch (Exception e) {
            // Every failure, the ownership refusal included, is logged here and rethrown to the
            // caller.
            appContext.log( LogFile.ERROR, appContext.getString( "ERROR_DELETING_REPORT" ), e);
            throw e;
        }
    }

    public void showDialog(Dialog dlg) throws ServerBloxException, ModelException {
        // Goes through the tree widget's dispatcher, so setTreeBlox must have been given a
        // non-null widget.
        getTreeBlox().getBloxModel().getDispatcher().showDialog(dlg); 
    }

    /**
     * Confirmation dialog that deletes its report when OK is pressed, using the enclosing
     * UIControl's context and deleteReport.
     */
    class ConfirmDeleteDialog extends Dialog {
        private ReportImpl report;
        public ConfirmDeleteDialog(ReportImpl report, String title, String msg) {
            this.report = report;
            try {
               // Layout comes from confirm.xml, which must contain a Static named "prompt" and a
               // Button named "ok"; any failure here is logged and leaves the dialog partly set
               // up.
               this.loadFromResource( appContext.getResourcePath( "confirm.xml" ), appContext.getLocales() );
               this.setTitle(title);
               Static prompt = (Static)searchForComponent("prompt");
               prompt.setTitle(msg);
               Button ok = (Button)searchForComponent("ok"); 
               // Pre-selects OK in the dialog.
               ok.setSelected(true);
               setController(new DialogController(this) {
                   public void actionOk() {
                       // The delete runs before the default OK handling so its outcome is settled
                       // before the dialog's usual OK action.
                       deleteItem(dialog.getDispatcher());
                       super.actionOk();
                   }
               });
            } catch (Exception e) {
                appContext.log( LogFile.ERROR, "Unexpected model exception", e );
            }
        }
        /**
         * After deleting, asks the client to run clearReport() and then pollUI(), in that order.
         */
        void deleteItem(IModelDispatcher dispatcher) {
            try {
                deleteReport(report);
                appContext.setCurrentReport(null);
                dispatcher.sendClientCommand(appContext.getCallbackFunction("clearReport()"));
                dispatcher.sendClientCommand(appContext.getCallbackFunction("pollUI()"));
            }    
            catch(Exception e) {
                // deleteReport has already logged the failure, so a failed delete is logged twice,
                // the second time with the report id, and the message is then shown to the user.
                appContext.log( LogFile.ERROR, appContext.getString( "ERROR_DELETING_REPORT_DETAIL", new Object[] {report.getId()} ), e);
                MessageBox.message(this, "Delete Error", e.getMessage());                   
            } 
        } 
    }    


    // listener for navigation selection
    class NavigationTreeListener implements FormEventListener {
        /**
         * Acts only on events from the current tree widget; the form value is the id of the chosen
         * item.
         */
        public void valueChanged(FormEvent event) throws Exception {
	        if ( event.getFormBlox() == treeBlox ) {
	            //read the selected item from the tree.
	            String value = treeBlox.getFormValue();
	            TreeFormBlox.Item item = treeBlox.find(value);
	            // Folders are ignored so only leaf items can open a report.
	            if(item instanceof TreeFormBlox.Folder) {
	                // selecting a folder doesn't open a report
	            } else {
		            if (item != null) {
		                // Each leaf's user object is expected to be a ReportImpl.
		                ReportImpl report = (ReportImpl)item.getUserObject();
		                //give it a check so server won't keep reloading reports
		                if(!report.equals( appContext.getCurrentReport()) )	 {
		                    //scrap the preview if one exists
		                    appContext.getAdminControl().clearPreviewReport();	                    	                  
		                    // Runs only when the chosen report differs from the current one; any
		                    // admin preview is cleared first, and the URL is placed inside single
		                    // quotes in the showReport callback.
		                    String reportUrl = appContext.getReportURL(report);
		                    treeBlox.getBloxModel().getDispatcher().sendClientCommand(appContext.getCallbackFunction("showReport('"+reportUrl+"')"));		              
		                }
		            }
	            }
	        }
        }
    }
    

	public TreeFormBlox getTreeBlox() {
		return treeBlox;
	}


    /**
     * Handles clicks on either toolbar by component name; each toolbar gets its own instance tied
     * to its model's dispatcher, and unknown names do nothing.
     */
    class ToolbarEventHandler implements IEventHandler {
        
        IModelDispatcher dispatcher;
        AppContextImpl context;
        
        public ToolbarEventHandler(IModelDispatcher disp, AppContextImpl appCtx) {
            dispatcher = disp;
            context = appCtx;
        }
        
        public boolean handleClickEvent(ClickEvent event) throws ModelException {
            String id = event.getComponent().getName();
            // Read at each click, so every action applies to the report current at that moment.
            ReportImpl report = (ReportImpl)appContext.getCurrentReport();
            if ( id.equals( "email" ) ) {
                
                String prmValueURL = appContext.getMailURL(report);
                String subject = appContext.getAppConfiguration().getParameter("MailtoSubject", report.getLabel());
                // The subject is URL-encoded and its '+' signs turned back into spaces: the label
                // "Sales Q1" encodes to "Sales+Q1" and becomes "Sales Q1" again; the body URL
                // stays fully encoded.
                String mailURL = "mailto:?subject=" + encode(subject).replace('+',' ') + "&body=" + encode(prmValueURL);
                dispatcher.showBrowserWindow( new ClientLink(mailURL));
            } else if ( id.equals( "excel" ) ) {
                String excelURL = appContext.getExportToExcelURL(report);
                dispatcher.showBrowserWindow(new ClientLink(excelURL,"ExcelWindow"));
            } else if ( id.equals( "print" ) ) {
                String printURL = appContext.getPrintURL(report);
                dispatcher.showBrowserWindow(new ClientLink(printURL,"PrintWindow"));
            } else if ( id.equals( "feedback" ) ) {
                String adminEmail = appContext.getAppConfiguration().getParameter("AdminEmail");
                // A missing or empty AdminEmail parameter shows a message box instead of opening a
                // mail link.
                if (adminEmail == null || "".equals(adminEmail)) {
                    MessageBox.message(toolbar, appContext.getString( "NO_EMAIL_TITLE" ), appContext.getString( "APP_ERROR_NO_EMAIL" ) );
                }
                else {
                    String url = "mailto:"+adminEmail;
                    dispatcher.showBrowserWindow(new ClientLink(url,"PrintWindow"));
                }
            } else if ( id.equals( "help" ) ) {
                String helpURL = appContext.getLocalizedURL("help/help.html");       		            
                dispatcher.showBrowserWindow( new ClientLink( helpURL, "HelpWindow" ) );
            } else if ( id.equals( "save" ) ) {
                SaveAsDialog dialog = new SaveAsDialog();
                // The dialog is initialized with the context given to this handler.
                dialog.init( context );
                dispatcher.showDialog(dialog);
            } else if( id.equals( "delete" ) ) {
                // Built for the current report, which may be null.
                ConfirmDeleteDialog dlg = new ConfirmDeleteDialog( report, appContext.getString( "DELETE_REPORT_CONFIRM" ), appContext.getString( "DELETE_REPORT_YN" ) );
                dispatcher.showDialog(dlg);
            } else if( id.equals( "admin" ) ) {
                try {
                    // The admin page is requested only when the admin control allows it; any
                    // exception is reported through Message and replaced with a localized
                    // IllegalStateException.
                    if( appContext.getAdminControl().okToDisplayAdminPage() ) {
                        dispatcher.sendClientCommand( appContext .getCallbackFunction( "displayAdminPage()" ) );
                    }
                }catch ( Exception e ) {
                    new Message( 7,  "UIControl", e).send();
                    throw new IllegalStateException( appContext.getString( "ERROR_DISPLAYING_ADMIN" ) );
                }
            } 
            // Returns false for every component name.
            return false;
        }
        
    }
    /**
     * Replaces the context without rebuilding trees or refreshing widgets.
     */
    public void setContext(AppContextImpl appContext) {
        this.appContext = appContext;
    }
    public void setNavigationSwitcher( FastForwardTabs navigationSwitcher ) {
        this.navigationSwitcher = navigationSwitcher;
    }
    // called by client to switch the navigation tree to the given visibility
    public boolean handleNewTab( String visibility ) {
        // Switches the shown tree and refreshes every widget for the new visibility, then asks the
        // client to poll; Blox and model errors are printed, and the method returns true
        // regardless.
        try {
            setVisibility(visibility);
            updateTree();
            updateToolbar(); updateToolbarHelp();
            updateTitle();  //update report title to be in sync.
            updateDescription(); // Update the description
            updateHelpLink();
            navigationSwitcher.getBloxModel().getDispatcher().sendClientCommand(appContext.getCallbackFunction("pollUI()"));
        } catch (ServerBloxException sb) {
            sb.printStackTrace();
        }catch (ModelException model) {
            model.printStackTrace();
        }
        return true;

    }
    
    public void setVisibility(String visibility) {
        // No check or refresh; callers must run updateTree for the change to show.
        this.visibility = visibility;
    }
    
    public void setToolbarBlox( ContainerBlox toolbarBlox ) throws Exception {
        //Toolbar
        toolbar = (Toolbar)ModelResource.loadResource(appContext.getResourcePath("toolbar.xml"),appContext.getLocales());
	    toolbar.setRolloverEnabled(true);
        BloxModel bloxModel = toolbarBlox.getBloxModel();
        bloxModel.clear(); // Remove any existing items
        toolbar.setName("ffwdToolbar");
        toolbar.setThemeClass("clsFFWDToolbar");

	    Controller controller = toolbar.getController();
	    // Creates an empty controller when the resource defines none, so the click handler always
	    // has somewhere to register.
	    if( controller == null ) {
		    controller = new Controller(){};
		    toolbar.setController(controller);
	    }
	    controller.addEventHandlerToEnd(new ToolbarEventHandler(bloxModel.getDispatcher(), appContext));
        bloxModel.add(toolbar);
        updateToolbar();
    }

    /**
     * Same setup as setToolbarBlox, using toolbarhelp.xml, but without a button-state pass; its
     * clicks also reach ToolbarEventHandler, which handles "help".
     */
    public void setToolbarHelpBlox( ContainerBlox toolbarBlox ) throws Exception {
        //Toolbar
        helpToolbar = (Toolbar)ModelResource.loadResource(appContext.getResourcePath("toolbarhelp.xml"),appContext.getLocales());
	    helpToolbar.setRolloverEnabled(true);
        BloxModel bloxModel = toolbarBlox.getBloxModel();
        bloxModel.clear(); // Remove any existing items
        helpToolbar.setName("ffwdToolbarHelp");
        helpToolbar.setThemeClass("clsFFWDToolbar");

	    Controller controller = helpToolbar.getController();
	    if( controller == null ) {
		    controller = new Controller(){};
		    helpToolbar.setController(controller);
	    }
	    controller.addEventHandlerToEnd(new ToolbarEventHandler(bloxModel.getDispatcher(), appContext));
        bloxModel.add(helpToolbar);
    }
    //Turn on or off those buttons that don't make sense without a report
    public void updateToolbar() {
        // disabled is true with no current report or when its template is an
        // AppContextImpl.MissingTemplate; each button is looked up by name and skipped when
        // absent.
        ReportImpl report = (ReportImpl)appContext.getCurrentReport();
        boolean disabled = report == null || (report.getTemplate() instanceof AppContextImpl.MissingTemplate);
        // With no report, visibility falls back to the shown tab.
        String reportVisibility = getReportVisibility( report);
        try {
            if( toolbar != null ) {
                ToolbarButton saveBtn = (ToolbarButton)toolbar.findInContainer("save");
                if( saveBtn != null ) {
                    saveBtn.setDisabled( disabled );
                    saveBtn.changed();
                }

                ToolbarButton deleteBtn = (ToolbarButton)toolbar.findInContainer("delete");
                // A public report always keeps delete off; a group report owned by the current
                // user with a usable template turns it on; a report owned by someone else keeps it
                // off.
                if( deleteBtn != null ) {
                    // Delete stays off with no report, for a public report, or when the current
                    // user is not the owner. Otherwise it follows the same rule as the other
                    // report buttons.
                    if (report == null || reportVisibility.equals("public") || !(report == null || report.getOwner().equals(appContext.getUser().getName())) )
                        deleteBtn.setDisabled(true);
                    else
                        deleteBtn.setDisabled(disabled);
                    deleteBtn.changed();
                }

                ToolbarButton emailBtn = (ToolbarButton)toolbar.findInContainer("email");
                if( emailBtn != null ) {
                    // Email stays off for private reports; otherwise it follows disabled.
                    if (reportVisibility.equals("private"))
                        emailBtn.setDisabled(true);
                    else
                        emailBtn.setDisabled(disabled);
                    emailBtn.changed();
                }

                ToolbarButton printBtn = (ToolbarButton)toolbar.findInContainer("print");
                if( printBtn != null ) {
                    printBtn.setDisabled( disabled );
                    printBtn.changed();
                }

                ToolbarButton exportBtn = (ToolbarButton)toolbar.findInContainer("excel");
                if( exportBtn != null ) {
                    exportBtn.setDisabled( disabled );
                    exportBtn.changed();
                }

                toolbar.changed();

                ToolbarButton adminBtn = (ToolbarButton)toolbar.findInContainer("admin");
                if( adminBtn != null ) {
                    // Non-administrators lose the admin button altogether, so on later calls it is
                    // not found and is skipped.
                    if( ! appContext.getUser().isAdministrator() ) adminBtn.delete();
                    else {
                        adminBtn.setDisabled( false );
                        adminBtn.changed();
                    }
                }
                toolbar.changed();
             }
        } catch (ModelException model) {
            model.printStackTrace();
        }        
    }

    public void updateToolbarHelp() {
        try {
            // Dereferences both toolbar and helpToolbar, so both setters must have run first; the
            // "help" button is looked up in the main toolbar.
            ToolbarButton helpButton = (ToolbarButton)toolbar.findInContainer( "help" );
            if( helpButton != null ) {
                helpButton.changed();
            }
            helpToolbar.changed();
        } catch (ModelException model) {
            model.printStackTrace();
        }        
    }
    
    private String getReportVisibility(ReportImpl report) {
        // With no report, the shown tab's visibility is returned, which the toolbar and tree use
        // as the fallback.
        if(report == null)
            return visibility;
        IConfiguration config = report.getConfig();
        // The configuration's class decides: AppConfiguration is public, UserConfiguration is
        // private, and anything else, null included, is group.
        if(config instanceof AppConfiguration)
            return "public";
        else if(config instanceof UserConfiguration)
            return "private";
        else
            return "group";
    }
    
    private String encode(String value) {
        try {
	        // Encodes as UTF-8 form data, so spaces become '+', which the mail subject then
	        // reverses.
	        return URLEncoder.encode(value, "UTF-8");
        } catch(UnsupportedEncodingException ue) {
            // fall back to the unencoded value
            return value;
        }
    }
    
    public void setReportTitleBlox( ContainerBlox rptTtlBlox ) throws Exception {
        // Adds a new Static to the container without clearing it first, unlike the toolbar
        // setters.
        reportTitle = new Static();
        BloxModel bloxModel = rptTtlBlox.getBloxModel();
        reportTitle.setName("ffwdReportTitle");
        reportTitle.setThemeClass("clsFFWDReportTitle");
        bloxModel.add(reportTitle);
        updateTitle();
    }

    public void updateTitle() {
        ReportImpl report = (ReportImpl)appContext.getCurrentReport();
        // An empty title when no report is current.
        String reportTitleText = report == null ? "" : report.getLabel();
        
        if( reportTitle != null ) {
            reportTitle.setTitle(reportTitleText);
        }
        
        try {
            // Called outside the null check above, so setReportTitleBlox must have run; a
            // ModelException is reported and turned into an IllegalStateException naming the
            // method.
            reportTitle.changed();
        } catch (ModelException e) {
            new Message( 6,  "UIControl", e).send();
            throw new IllegalStateException( appContext.getString( "ERROR_IN_METHOD", new Object[] {"updateTitle"} ) );
        }
    }
    
    public void updateTitleLoading() {
        ReportImpl report = (ReportImpl)appContext.getCurrentReport();
        // Shows the localized LOADING_REPORT text with the label as its argument, or an empty
        // title when no report is current.
        String reportTitleText = report == null ? "" : appContext.getString( "LOADING_REPORT", new Object[] {report.getLabel()} );
        
        if( reportTitle != null ) {
            reportTitle.setTitle(reportTitleText);
        }
        
        try {
            reportTitle.changed();
        } catch (ModelException e) {
            new Message( 6,  "UIControl", e).send();
            throw new IllegalStateException( appContext.getString( "ERROR_IN_METHOD", new Object[] {"updateTitleLoading"} ) );
        }
    }

    public void updateDescription() {
        ReportImpl report = (ReportImpl)appContext.getCurrentReport();
        // Don't show the loading message in the description, just leave blank
        String reportDescText = report == null ? "" : report.getDescription();
        
        if( reportDescription != null ) {
            reportDescription.setTitle(reportDescText);
        }
        
        try {
            reportDescription.changed();
        } catch (ModelException e) {
            new Message( 6,  "UIControl", e).send();
            throw new IllegalStateException( appContext.getString( "ERROR_IN_METHOD", new Object[] {"updateDescription"} ) );
        }
    }

    public void clearDescription() {
       
        if( reportDescription != null ) {
            reportDescription.setTitle("");
        }
        
        try {
            reportDescription.changed();
        } catch (ModelException e) {
            new Message( 6,  "UIControl", e).send();
            throw new IllegalStateException( appContext.getString( "ERROR_IN_METHOD", new Object[] {"clearDescription"} ) );
        }
    }

    public void clearHelpLink() {
        // Clears both text and link; the later changed call needs setHelpLinkBlox to have run.
        if (reportHelpLink != null) {
            reportHelpLink.setTitle("");
            reportHelpLink.setClientLink(null);
        }
        
        try {
            reportHelpLink.changed();
        } catch (ModelException e) {
            new Message( 6,  "UIControl", e).send();
            throw new IllegalStateException( appContext.getString( "ERROR_IN_METHOD", new Object[] {"clearHelpLink"} ) );
        }
    }

    public void setReportDescriptionBlox( ContainerBlox rptDescBlox ) throws Exception {
        // Created, added and filled from the current report in that order.
        reportDescription = new Static();
        BloxModel bloxModel = rptDescBlox.getBloxModel();
        reportDescription.setName("ffwdReportDescription");
        reportDescription.setThemeClass("clsFFWDReportDescription");
        bloxModel.add(reportDescription);
        updateDescription();
    }

    public void setHelpLinkBlox( ContainerBlox helpLinkBlox ) throws Exception {
        // Starts with an empty title and, unlike the title and description widgets, no name.
        reportHelpLink = new Static("");
        BloxModel bloxModel = helpLinkBlox.getBloxModel();
        reportHelpLink.setThemeClass("clsFFWDHelpLink");
        bloxModel.add(reportHelpLink);
        updateHelpLink();
    }

    public void updateHelpLink() {
        ReportImpl report = (ReportImpl)appContext.getCurrentReport();
        String helpURL = null;
        // No report, no template or a template without a help page all leave helpURL null, which
        // blanks the link below.
        if( report != null ) {
            TemplateImpl template = (TemplateImpl)report.getTemplate();
            helpURL = template == null ? null : template.getHelpPageURL();
        }
        
        if( reportHelpLink != null ) {
            if( helpURL == null ) {
                reportHelpLink.setTitle( "" );
                reportHelpLink.setClientLink(null);
            } else {
                reportHelpLink.setTitle( appContext.getString( "REPORT_HELP" ) );
                // Shows the localized REPORT_HELP text linking to the localized form of the
                // template's help URL.
                reportHelpLink.setClientLink(new ClientLink(appContext.getLocalizedURL(helpURL),"help"));
            }
        }
        
        try {
            // As in updateTitle, the widget must exist, and a ModelException becomes an
            // IllegalStateException naming this method.
            reportHelpLink.changed();
        } catch (ModelException e) {
            new Message( 6,  "UIControl", e).send();
            throw new IllegalStateException( appContext.getString( "ERROR_IN_METHOD", new Object[] {"updateHelpLink"} ) );
        }
    }
}
