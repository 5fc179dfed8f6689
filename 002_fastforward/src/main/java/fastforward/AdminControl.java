/*
 * Runs the admin side of a report application: a tree of folders and reports, a toolbar of
 * buttons, and dialogs for editing, deleting, copying and creating items. A tree selection or drag
 * event updates selectedItem, opens the matching editor page in a browser window and sets which
 * buttons are enabled. Edits change the navigation tree and the AppConfiguration in memory, then
 * saveAndUpdate writes the configuration and rebuilds both trees. If the write fails, the
 * configuration is reread so memory matches what is stored. init must run before setTreeBlox and
 * setAdminButtons, and setCurrentReport and setCurrentTemplate must run before any validate,
 * preview or save call.
 */
package fastforward;

import com.zalnenex.blox.BloxContext;
import com.zalnenex.blox.ContainerBlox;
import com.zalnenex.blox.ServerBloxException;
import com.zalnenex.blox.form.FormEvent;
import com.zalnenex.blox.form.FormEventListener;
import com.zalnenex.blox.form.IFormBlox;
import com.zalnenex.blox.form.TreeFormBlox;
import com.zalnenex.blox.uimodel.BloxModel;
import com.zalnenex.blox.uimodel.core.ClientLink;
import com.zalnenex.blox.uimodel.core.ComponentContainer;
import com.zalnenex.blox.uimodel.core.Controller;
import com.zalnenex.blox.uimodel.core.Dialog;
import com.zalnenex.blox.uimodel.core.DialogController;
import com.zalnenex.blox.uimodel.core.Edit;
import com.zalnenex.blox.uimodel.core.IMessageCallback;
import com.zalnenex.blox.uimodel.core.IModelDispatcher;
import com.zalnenex.blox.uimodel.core.MessageBox;
import com.zalnenex.blox.uimodel.core.ModelException;
import com.zalnenex.blox.uimodel.core.ModelResource;
import com.zalnenex.blox.uimodel.core.Static;
import com.zalnenex.blox.uimodel.core.ToolbarButton;
import com.zalnenex.blox.uimodel.core.event.ModelEvent;
import com.zalnenex.server.Server;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Registered as both listeners on whatever tree blox setTreeBlox receives, so tree selections
 * arrive in valueChanged and drags arrive in itemDragged.
 */
public class AdminControl implements FormEventListener, TreeFormBlox.ItemDraggedEventListener{

    private AppContextImpl appContext;
    private AppConfiguration appConfig;
    /**
     * Re-fetched from appConfig by reloadConfig after a failed save, so it tracks the tree that
     * appConfig currently holds.
     */
    private NavigationTree navigationTree;
    private TreeFormBlox treeBlox;
    private ContainerBlox adminButtons;

    /**
     * Always resolved by id through setSelectedItem, so it points at a node of the current
     * navigationTree; null means nothing is selected.
     */
    private NavigationTree.Item selectedItem;
    /**
     * A null id on this report marks it as not yet stored, which validateAndSaveReport uses to
     * choose between createReport and updateReport.
     */
    private ReportImpl currentReport;
    private TemplateImpl currentTemplate;
    /**
     * Reset to null on every selection change, tree refresh and validation attempt, so a stale
     * preview never outlives the state it was built from.
     */
    private PreviewReport previewReport;

    /**
     * Must be called first: every other method reads appContext, appConfig or navigationTree.
     */
    public void init(AppContextImpl appContext){
        this.appContext = appContext;
        appConfig = appContext.getAppConfiguration();
        navigationTree = appConfig.getNavigationTree();
    }

    public TreeFormBlox getTreeBlox() {
        return treeBlox;
    }

    /**
     * A null tree blox is only stored. Otherwise the tree is built and pushed to the client, and a
     * model failure is logged and turned into an IllegalStateException.
     */
    public void setTreeBlox(TreeFormBlox treeBlox) {
        this.treeBlox = treeBlox;
        if (treeBlox != null){
            treeBlox.addFormEventListener(this);
            treeBlox.addItemDraggedEventListener(this);
            updateAdminTree();
            try{
                treeBlox.changed();
            }catch(ModelException me){
                appContext.log(LogFile.ERROR,appContext.getString("ERROR_INITIALIZING_TREEBLOX"),me);
                throw new IllegalStateException(appContext.getString("ERROR_UPDATING_TREE"));
            }
        }
    }

    /**
     * The blox item name is looked up as a navigation id, so tree blox items must be named by
     * navigation item id. The selection is set before displayEditor and configureButtons because
     * both read selectedItem.
     */
    public void valueChanged(FormEvent event) throws Exception{
        TreeFormBlox.Item item = treeBlox.getSelectedItem();
        NavigationTree.Item report = null;
        if (item != null)
            report = navigationTree.find(item.getName());
        setSelectedItem(report);
        clearPreviewReport();
        displayEditor();
        configureButtons();
    }

    /**
     * Errors are shown to the user through handleWriteException instead of propagating out of the
     * listener.
     */
    public void itemDragged(TreeFormBlox.ItemDraggedEvent itemDraggedEvent) {
        try{
            moveItem(itemDraggedEvent.getItem().getName(),itemDraggedEvent.getToParent().getName(),itemDraggedEvent.getPosition());
        }catch(Exception e ){
            handleWriteException(e,appContext.getString("IO_MOVING"));
        }
    }

    /**
     * A failure to show the dialog is only logged, so reporting an error never throws.
     */
    public void displayError(String errorMsg) {
        try{
            showDialog(new MessageBox(errorMsg,"Error",0,null));
        }catch(Exception e){
            appContext.log(LogFile.ERROR,appContext.getString("ERROR_DISPLAYING_DIALOG"),e);
        }
    }

    public ContainerBlox getAdminButtons() {
        return adminButtons;
    }

    /**
     * The field is assigned before configureButtons, which looks the toolbar up through
     * adminButtons. The buttons loaded from buttons.xml get a ButtonController, and model.changed
     * pushes the new state.
     */
    public void setAdminButtons(ContainerBlox adminButtons) throws Exception{
        this.adminButtons = adminButtons;
        BloxModel model = adminButtons.getBloxModel();
        ComponentContainer buttons = (ComponentContainer)ModelResource.loadResource(appContext.getResourcePath("buttons.xml"),appContext.getLocales());
        model.add(buttons);
        buttons.setController(new ButtonController());
        configureButtons();
        model.changed();
    }

    /**
     * The image is written first, so an invalid file name aborts before any setting changes. The
     * logo is replaced only when a name is given. On any failure the configuration is reread and
     * the error is shown rather than thrown.
     */
    public void updateAppParams(String title, String logo, byte[] image, String style, String footer,String adminEmail)
            throws Exception{
        try{
            if (logo != null && image != null)
                saveImageFile(logo,image);
            appContext.setTitle(title);
            if (logo != null)
                appContext.setLogo(logo);
            appContext.setTheme(style);
            appContext.setFooter(footer);
            appContext.setAdminEmail(adminEmail);
            appConfig.saveConfig();
        }catch(Exception e){
            reloadConfig();
            handleWriteException(e,appContext.getString("IO_UPDATING_APP"));
        }
    }

    /**
     * The new folder gets a new Acl built from the parent's Acl. On a successful save the new
     * folder becomes the selection; if the save fails, the parent is reselected.
     */
    public void createFolder(NavigationTree.Folder parentFolder) throws Exception{
        NavigationTree.Folder newFolder = navigationTree.createNewFolder(parentFolder);
        newFolder.setLabel(appContext.getString("NEW_FOLDER_NAME"));
        newFolder.setDescription("");
        newFolder.setAcl(new Acl(parentFolder.getAcl()));
        saveAndUpdate(newFolder,parentFolder);
    }

    /**
     * Every report config gathered by collectItems is deleted before the folder node is removed.
     * After a successful save the parent is selected. If the save fails, the config is reread and
     * the folder, which is still stored, is reselected. Exceptions propagate to
     * ConfirmDeleteDialog.
     */
    public void deleteFolder(NavigationTree.Folder folder) throws Exception{
        Vector reports = folder.collectItems();
        Enumeration e = reports.elements();

        while (e.hasMoreElements()){
            NavigationTree.Item report = (NavigationTree.Item)e.nextElement();
            appConfig.deleteReport(report.getId());
        }

        folder.delete();

        saveAndUpdate(folder.getParent(),folder);

    }

    /**
     * Expects selectedItem to be a folder because of the cast below. Write errors are shown, not
     * thrown.
     */
    public void updateFolder(String name, String description,String[] groups) throws Exception{
        selectedItem.setLabel(name);
        selectedItem.setDescription(description);
        ((NavigationTree.Folder)selectedItem).getAcl().setGroups(groups);
        try{
            saveAndUpdate(selectedItem,selectedItem);
        }catch(Exception e){
            handleWriteException(e,appContext.getString("IO_UPDATING_FOLDER"));
        }
    }

    /**
     * The parent folder depends on the selection. With nothing selected the report goes under the
     * navigation root, with a folder selected it goes into that folder, and with a report selected
     * it goes into that report's folder.
     */
    public String createReport(ReportData reportData) throws Exception{
        String folderID;
        if (selectedItem == null)
            folderID = navigationTree.getNavigationRoot().getId();
        else if (selectedItem.isFolder())
            folderID = selectedItem.getId();
        else
            folderID = selectedItem.getParent().getId();

        NavigationTree.Folder parentFolder = navigationTree.findFolder(folderID);
        NavigationTree.Item newNavReport = navigationTree.createNewItem(parentFolder);

        // The id, config and owner are set and the report is registered before updateReport,
        // because updateReport looks it up by id in both the tree and appConfig.
        currentReport.setId(newNavReport.getId());
        currentReport.setConfig(appConfig);
        currentReport.setOwner(appContext.getUser().getName());
        appConfig.addReport(currentReport);
        try{
            updateReport(reportData);
        }catch(Exception e){
            // Resetting the id makes a retry go through createReport again instead of
            // updateReport.
            currentReport.setId(null);
            throw e;
        }
        return currentReport.getId();
    }

    /**
     * newItem is selected after a successful save. updateFrom is reselected after a failed save,
     * and only if it still exists in the reread tree. Example: a failed delete of report R
     * reselects R, while a successful one selects R's parent.
     */
    private void saveAndUpdate(NavigationTree.Item newItem, NavigationTree.Item updateFrom)
            throws Exception{

        try{
            appConfig.saveConfig();
        }catch(Exception e){
            reloadConfig();
            if (navigationTree.find(updateFrom.getId()) != null) // not deleted
                updateUI(updateFrom);
            throw e;
        }

        updateUI(newItem);
    }


    private void reloadConfig() throws Exception{

        // readConfig reloads the stored configuration, discarding unsaved in-memory changes.
        appConfig.readConfig();
        navigationTree = appConfig.getNavigationTree();
    }

    /**
     * The admin tree and the user-facing tree are both rebuilt before the selection is resolved by
     * id into the rebuilt tree. The tree blox selection then follows that result, with an empty
     * selection when the item resolves to nothing.
     */
    private void updateUI(NavigationTree.Item report) {
        updateAdminTree();
        appContext.getUIControl().updateTree(appConfig);
        setSelectedItem(report);
        clearPreviewReport();
        if (selectedItem == null)
            treeBlox.setSelected((String)null);
        else
            treeBlox.setSelected(selectedItem.getId());
        configureButtons();
        try{
            treeBlox.changed();
        }catch(Exception e){
            appContext.log(LogFile.ERROR,appContext.getString("ERROR_UPDATEUI"),e);
            throw new IllegalStateException(appContext.getString("ERROR_UPDATING_TREE"));
        }

    }

    /**
     * Does nothing until a tree blox is set. Each call builds a fresh root from appConfig,
     * expanded and visible, with item repositioning enabled, and replaces the previous root.
     */
    private void updateAdminTree(){

        if (treeBlox == null)
            return;

        TreeFormBloxHelper treeHelper = new TreeFormBloxHelper();

        try{
            TreeFormBlox.Folder adminRoot = treeHelper.createAdminNavTree(appConfig,appContext.getResourceBundle());
            adminRoot.setExpanded(true);
            treeBlox.setRoot(adminRoot);
            treeBlox.setRootVisible(true);
            treeBlox.setItemPositioningEnabled(true);
        }catch(ModelException e){
            appContext.log(LogFile.ERROR,appContext.getString("ERROR_UPDATEADMINTREE"),e);
            throw new IllegalStateException(appContext.getString("ERROR_UPDATING_TREE"));
        }


    }

    public void deleteReport(NavigationTree.Item navReport) throws Exception{
        // The stored report config is removed only if it exists, but the navigation node is
        // deleted in either case.
        ReportImpl report = appConfig.getReport(navReport.getId());
        if (report != null)
            appConfig.deleteReport(report.getId());
        navReport.delete();
        saveAndUpdate(navReport.getParent(),navReport);
    }

    /**
     * The previous preview is cleared before validation, so a failed validation leaves no preview.
     * An unsaved report passes a null id to PreviewReport.
     */
    public boolean validateAndPreviewReport(String title, String description) throws Exception{
        ReportData reportData = new ReportData(currentTemplate,title,description,getFormBlox(),appContext);
        clearPreviewReport();
        if (!validateReport(reportData))
            return false;

        previewReport = new PreviewReport(currentTemplate,currentReport.getId(),title,description,getFormBlox());
        return true;
    }

    public PreviewReport getPreviewReport(){
        return previewReport;
    }

    public void clearPreviewReport(){
        previewReport = null;
    }

    /**
     * Returns false both on validation failure and on a write failure. The write error has already
     * been shown to the user.
     */
    public boolean validateAndSaveReport(String title, String description) throws Exception{
        ReportData reportData = new ReportData(currentTemplate,title,description,getFormBlox(),appContext);

        if (!validateReport(reportData))
            return false;

        try{
            if (currentReport.getId() == null)
                createReport(reportData);
            else
                updateReport(reportData);
        }catch(Exception e){
            handleWriteException(e,appContext.getString("IO_SAVING"));
            return false;
        }
        return true;
    }

    /**
     * No validator counts as valid. The validator records its errors on reportData, and null
     * errors mean valid.
     */
    private boolean validateReport(ReportData reportData) throws Exception{
        ReportValidator reportValidator = currentTemplate.getValidator();
        if (reportValidator == null)
            return true;

        String[] errors = null;
        try{
            reportValidator.validate(reportData);
            errors = reportData.getErrors();
            if (errors == null)
                return true;
        }catch(Exception e){
            // A validator exception becomes a two-line error: a message naming the template, then
            // the exception message, or the exception class name when the message is null.
            String errMsg = appContext.getString("ERROR_REPORT_VALIDATION_DETAIL",
                    new Object[]{reportData.getTemplate().getName()});
            String details = (e.getMessage()!=null ? e.getMessage():e.getClass().getName());
            appContext.log(LogFile.ERROR,errMsg,e);
            errors = new String[]{errMsg,details};
        }

        MessageBox errorDialog = getErrorDialog(
                appContext.getString("REPORT_VALIDATION_ERROR"),
                errors);


        // The dialog goes through the first form blox's own dispatcher when that blox is a
        // ContainerBlox, and otherwise through the tree's dispatcher.
        IFormBlox[] formBloxes = reportData.getFormBlox();
        if (formBloxes.length > 0 && formBloxes[0] instanceof ContainerBlox)
            ((ContainerBlox)formBloxes[0]).getBloxModel().getDispatcher().showDialog(errorDialog);
        else
            showDialog(errorDialog);
        return false;
    }

    /**
     * The single "message" label is replaced with one themed label per error, added in order to
     * the same parent container. For example, two errors give two stacked lines.
     */
    private MessageBox getErrorDialog(String title, String[] errors)throws Exception{
        MessageBox errDialog = new MessageBox("",title,0,null);
        Static message = (Static)errDialog.getStatic("message");
        ComponentContainer parent = (ComponentContainer)message.getParent();
        parent.remove(message);

        for(int i=0; i < errors.length;i++){
            Static msg = new Static(errors[i]);
            msg.setThemeClass("csLblFnt csThmClr csAlrtTxt");
            parent.add(msg);
        }
        return errDialog;
    }

    /**
     * Looks up a blox named after each template parameter, in parameter order. Parameters with no
     * registered blox are skipped, so the result can be shorter than the parameter list.
     */
    private IFormBlox[] getFormBlox(){

        BloxContext bloxContext = appContext.getBloxContext();
        Parameter[] parameters = currentTemplate.getParameters();

        Vector formBloxes = new Vector();
        for(int i=0; i < parameters.length; i++){
             IFormBlox fb = (IFormBlox)bloxContext.getBlox(parameters[i].getName());
             if (fb != null)
                 formBloxes.addElement(fb);
        }

        return (IFormBlox[])formBloxes.toArray(new IFormBlox[formBloxes.size()]);
    }

    /**
     * Requires currentReport's id to exist in both the navigation tree and appConfig. The label
     * and description are written to both.
     */
    private void updateReport(ReportData reportData)throws Exception {
        String id = currentReport.getId();

        NavigationTree.Item navReport = navigationTree.findItem(id);
        navReport.setLabel(reportData.getReportName());
        navReport.setDescription(reportData.getDescription());

        ReportImpl report = appConfig.getReport(id);
        report.setTemplate(currentTemplate);
        report.setLabel(reportData.getReportName());
        report.setDescription(reportData.getDescription());
        // Parameters are cleared before being rewritten, so a parameter no longer in the template
        // does not linger on the report.
        report.clearParameters();

        Parameter[] parameters = currentTemplate.getParameters();

        for(int i=0; i < parameters.length; i++){
            Parameter p = parameters[i];
            report.setParameter(p.getName(),reportData.getParameterValues(p.getName()));
        }

        saveAndUpdate(navReport,navReport);
    }


    /**
     * The error is always logged first. A FileNotFoundException gets its own message; any other
     * exception is shown with its message text.
     */
    private void handleWriteException(Exception e,String operation){
        appContext.log(LogFile.ERROR,appContext.getString("ERROR_ADMIN_IO",new Object[]{operation}),e);
        if (e instanceof FileNotFoundException)
            displayError(appContext.getString("ERROR_FILENOTFOUND",new Object[]{operation}));
        else
            displayError(appContext.getString("ERROR_LOGTRACEBACK",new Object[]{operation,e.getMessage()}));
    }

    /**
     * Takes the tree straight from appConfig and passes newPos through unchanged. The moved item
     * stays selected whether the save succeeds or fails.
     */
    public void moveItem(String itemId, String parentId, int newPos) throws Exception{

        NavigationTree navTree  = appConfig.getNavigationTree();
        NavigationTree.Item item = navTree.find(itemId);
        navTree.move(item,navTree.findFolder(parentId), newPos);
        saveAndUpdate(item,item);
    }


    public void copyReport(NavigationTree.Item navReport)throws Exception{
        // The copy is taken from the stored report, not the currentReport field, so copying never
        // changes the report being edited.
        ReportImpl sourceReport = appConfig.getReport(navReport.getId());
        // The copy is created in the same folder as the source.
        NavigationTree.Item newNavReport = navigationTree.createNewItem(navReport.getParent());
        ReportImpl newReport = new ReportImpl();
        newReport.setId(newNavReport.getId());
        newReport.setDescription(navReport.getDescription());
        newReport.setLabel(appContext.getString("COPY_OF",new Object[]{navReport.getLabel()}));
        sourceReport.copyTo(newReport);
        appConfig.addReport(newReport);

        // set our navigation tree
        newNavReport.setLabel(appContext.getString("COPY_OF",new Object[]{navReport.getLabel()}));
        newNavReport.setDescription(navReport.getDescription());

        // On success the copy is selected; on a failed save the source is reselected.
        saveAndUpdate(newNavReport,navReport);
    }


    /**
     * Writes the bytes under the "images" real path and overwrites any writable existing file.
     */
    private void saveImageFile(String fileName, byte[] imgBytes)throws Exception{
        String path = appContext.getRealPath("images");
        File file = new File(path,fileName);
        // Rejects names that resolve outside the images folder. For example, "../x.png" resolves
        // to the folder's parent and throws IOException. If getRealPath returns null, both the
        // folder and the file resolve against the working directory.
        if (!isWithinFolder(new File(path == null ? "" : path), file))
            throw new IOException("Invalid image file name: " + fileName);
        if (file.exists() && !file.canWrite())
            throw new IOException(appContext.getString("ERROR_LOCKED_FILE"));

        file.getParentFile().mkdirs(); //needs to exist

        // The stream is closed in the finally block even when the write throws.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(imgBytes);
        } finally {
            fos.close();
        }
    }

    /**
     * The separator is appended so that a sibling with the same prefix does not match. For
     * example, folder /a/images becomes "/a/images/", so /a/images2/x.png fails. Canonical paths
     * resolve ".." segments before the comparison.
     */
    private static boolean isWithinFolder(File folder, File file) throws IOException{
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator))
            folderPath += File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }

    public void setSelectedItem(NavigationTree.Item item){
        // Looking the item up by id means a node from an older tree instance is never kept.
        selectedItem = (item == null ? null : navigationTree.find(item.getId()));
    }

    private void displayEditor(){
        displayItem(selectedItem);
    }

    /**
     * Does nothing when appContext or its UI control is missing.
     */
    public void clearUIReport(){
        if (appContext != null && appContext.getUIControl() != null)
            appContext.getUIControl().clearReport();
    }

    /**
     * Clears the selection, the current report and the tree blox selection. A model error here is
     * only printed.
     */
    public void clearAdminReport(){
        selectedItem = null;
        setCurrentReport(null);
        treeBlox.setSelected((String)null);
        try{
            treeBlox.changed();
        }catch(ModelException me) {me.printStackTrace();}
    }

    /**
     * Opens the report editor with no reportId in the admin main window. If the dispatcher cannot
     * be obtained, the error is logged and nothing opens.
     */
    private void displayNewReport(){
        clearPreviewReport();
        IModelDispatcher dispatcher = null;

        try{
            dispatcher = treeBlox.getBloxModel().getDispatcher();
        }catch(Exception me){
            appContext.log(LogFile.ERROR,"Exception thrown in displayNewReport()",me);
            return;
        }

        
        String url = "editreport.jsp?render="+appContext.getRenderMode();
        dispatcher.showBrowserWindow(
                new ClientLink(url,"ffwd_admin_main"));
    }

    /**
     * Callers pass selectedItem, which the root and folder checks read.
     */
    private void displayItem(NavigationTree.Item item){

        IModelDispatcher dispatcher = null;

        try{
            dispatcher = treeBlox.getBloxModel().getDispatcher();
        }catch(Exception me){
            appContext.log(LogFile.ERROR,appContext.getString("ERROR_EXPECTED_EXCEPTION"),me);
            return;
        }

        String url;
        String rndmode = "render="+appContext.getRenderMode();
        // Page choice by item type: none gives blank.jsp, the root gives editroot.jsp, a folder
        // gives editfolder.jsp with its id, and a report gives editreport.jsp with its id. The
        // render mode is always appended.
        if (item == null)
            url = "blank.jsp?" + rndmode ;
        else if (selectedItem.isRoot())
            url = "editroot.jsp?" + rndmode;
        else if (selectedItem.isFolder())
            url = "editfolder.jsp?folder=" + item.getId() + "&" + rndmode;
        else
            url = "editreport.jsp?reportId="+item.getId()+"&" + rndmode;

        dispatcher.showBrowserWindow(new ClientLink(url,"ffwd_admin_main"));
    }



    /**
     * Any exception while finding the toolbar is logged and the buttons are left as they are,
     * including when setAdminButtons has not run yet.
     */
    private void configureButtons(){

        ComponentContainer cc = null;
        try{
            cc = (ComponentContainer)adminButtons.getBloxModel().findInContainer("adminButtons");
        } catch(Exception me){
            appContext.log(LogFile.ERROR,"Unexpected model exception",me);
            return;
        }

        ToolbarButton deleteItem = (ToolbarButton)cc.searchForComponent("deleteItem");
        ToolbarButton copyReport = (ToolbarButton)cc.searchForComponent("copyReport");
        ToolbarButton createReport = (ToolbarButton)cc.searchForComponent("createReport");
        ToolbarButton createFolder = (ToolbarButton)cc.searchForComponent("createFolder");

        // Create report and create folder are enabled in every case. Delete is disabled with no
        // selection or with the root selected, and copy is enabled only for a report.
        if (selectedItem == null){
            deleteItem.setDisabled(true);
            copyReport.setDisabled(true);
            createReport.setDisabled(false);
            createFolder.setDisabled(false);
        }else if (selectedItem.isRoot()){
            deleteItem.setDisabled(true);
            copyReport.setDisabled(true);
            createReport.setDisabled(false);
            createFolder.setDisabled(false);
        }else if (selectedItem.isFolder()){
            deleteItem.setDisabled(false);
            copyReport.setDisabled(true);
            createReport.setDisabled(false);
            createFolder.setDisabled(false);
        }else{
            deleteItem.setDisabled(false);
            copyReport.setDisabled(false);
            createReport.setDisabled(false);
            createFolder.setDisabled(false);
        }
        try{
            cc.changed();
        }catch(ModelException me){
            appContext.log(LogFile.ERROR,appContext.getString("ERROR_UNEXPECTED_EXCEPTION"),me);
        }
    }


    /**
     * Needs a tree blox with a model, since it goes through the tree's dispatcher.
     */
    public void showDialog(Dialog dialog) throws ServerBloxException, ModelException{
        treeBlox.getBloxModel().getDispatcher().showDialog(dialog);
    }
             

    /**
     * Loads newapp.xml and pre-fills the admin role from appContext. OK closes the dialog only
     * when createApplication returns true. Load errors are logged, and the dialog is still
     * created.
     */
    class NewApplicationDialog extends Dialog{

        public NewApplicationDialog(){
            super();
            try{
                loadFromResource(appContext.getResourcePath("newapp.xml"),appContext.getLocales());
                Edit adminRole = (Edit)searchForComponent("adminRole");
                adminRole.setValue(appContext.getAdminRole());
                setController(new DialogController(this){
                        public void actionOk(){
                            if (createApplication())
                                super.actionOk();
                        }
                    });
            }catch(Exception e){
                appContext.log(LogFile.ERROR,appContext.getString("ERROR_UNEXPECTED_EXCEPTION"),e);
            }
        }

        /**
         * Context name, display name and admin role are required, and description is optional. All
         * missing fields are reported together in one dialog; for example, blank context and
         * display names give a two-line error.
         */
        boolean createApplication(){
            String contextName = getValue("contextName");
            String displayName = getValue("displayName");
            String description = getValue("description");
            String adminRole = getValue("adminRole");

            Vector errors = new Vector();
            if (contextName == null)
                errors.addElement("Context Name must be provided.");
            if (displayName == null)
                errors.addElement("Display Name must be provided.");
            if (adminRole == null)
                errors.addElement("AdminRole must be provided.");

            if (errors.size() > 0 ){
                try{
                    MessageBox err = AdminControl.this.getErrorDialog("",
                        (String[])errors.toArray(new String[errors.size()]));
                    dispatcher.showDialog(err);
                }catch(Exception e){
                    appContext.log(LogFile.ERROR,"Error trying to display error dialog",e);
                }

                return false;
            }
            try{
                appContext.createApplication(contextName,displayName,description,adminRole);
            }catch(Exception e){
               appContext.log(LogFile.ERROR,"Error trying to create a new Application",e);
               MessageBox.message(dispatcher, "Could not create Application", e.getMessage());
               return false;
            }
            
            // On success, the message box's callback opens "/" plus the context name plus
            // "/admin/admin.jsp".
            String ctxPath = "/" + contextName;
            ClientLink adminPage = new ClientLink
                                           (ctxPath + "/admin/admin.jsp");
            MessageBox.message(dispatcher,
                               appContext.getString("APPLICATION_CREATED"),
                               Server.getServer().getWASAdapter().getAfterActionMessage("create", contextName, contextName),
                               0, new ShowNewAdminPage(adminPage));
            return true;
        }

        /**
         * Returns null for a missing component or a blank value, so "  " counts as not provided.
         * Other values are returned trimmed.
         */
        private String getValue(String name){
            Edit edit = (Edit)searchForComponent(name);
            if (edit == null)
                return null;
            String val = edit.getValue().trim();
            if (val.length() == 0)
                return null;
            return val;
        }

        /**
         * Closes the message box and then opens the new admin page, unless appContext's
         * server-type check returns true.
         */
        private class ShowNewAdminPage implements IMessageCallback {
            private ClientLink lnk;
            public ShowNewAdminPage(ClientLink cl){
                lnk = cl;
            }
            public boolean action(MessageBox box, String msg){
                box.close();
                if (!appContext.isIBMWebSphere())
                    dispatcher.showBrowserWindow(lnk);
                return true;
            }
        }

    }

    /**
     * Loads createapp.xml with two choices. Create opens NewApplicationDialog and closes this
     * dialog with OK; continue loads the admin page on the client and closes with cancel.
     */
    class CreateApplicationDialog extends Dialog{
        public CreateApplicationDialog(){
            super();
            try{
                loadFromResource(appContext.getResourcePath("createapp.xml"),appContext.getLocales());
                setController(new DialogController(this) {
                    public void actionCreate(){
                        createApplication();
                        super.actionOk();
                    }
                    public void actionContinue(){
                        displayAdminPage();
                        super.actionCancel();
                    }
                });
            } catch (Exception e){
                appContext.log(LogFile.ERROR,appContext.getString("ERROR_UNEXPECTED_EXCEPTION"),e);
            }
        }

        void createApplication(){
            try{
                dispatcher.showDialog(new NewApplicationDialog());
            }catch(ModelException me){
                appContext.log(LogFile.ERROR,appContext.getString("ERROR_DISPLAYING_NEW_APP_DLG"),me);
            }
        }
        /**
         * Builds a client-side displayAdminPage call with the URL in single quotes and sends it
         * wrapped by the context's callback function.
         */
        void displayAdminPage(){
            String adminPage = appContext.getAppURL() + "admin/admin.jsp";
            String clientCommand = "displayAdminPage('"+adminPage+"');";
            dispatcher.sendClientCommand(appContext.getCallbackFunction(clientCommand));
        }
    }

    /**
     * OK deletes the stored item and then closes the dialog. A failed delete is shown through
     * handleWriteException, and the dialog still closes.
     */
    class ConfirmDeleteDialog extends Dialog{
        private NavigationTree.Item report;

        public ConfirmDeleteDialog(NavigationTree.Item report, String title,String message){
            super();
            this.report = report;
            try{
                loadFromResource(appContext.getResourcePath("confirm.xml"),
                                 appContext.getLocales());
                setTitle(title);
                ((Static)searchForComponent("prompt")).setTitle(message);
                setController(new DialogController(this) {
                    public void actionOk(){
                        deleteItem();
                        super.actionOk();
                    }
                });
            } catch (Exception e){
                appContext.log(LogFile.ERROR,appContext.getString("ERROR_UNEXPECTED_EXCEPTION"),e);
            }
        }

        void deleteItem(){

            try{
                if (report.isFolder())
                    deleteFolder((NavigationTree.Folder)report);
                else
                    deleteReport(report);
            }catch(Exception e){
                handleWriteException(e,appContext.getString("IO_DELETING"));
            }
        }
    }

    /**
     * Handles the actions of the toolbar container attached in setAdminButtons.
     */
    public class ButtonController extends Controller{
        public void actionCreateFolder(ModelEvent event) throws Exception{
            try{
                // A new folder goes under the selected folder; with a report or nothing selected,
                // it goes under the navigation root.
                if (selectedItem != null && selectedItem.isFolder())
                    createFolder((NavigationTree.Folder)selectedItem);
                else
                    createFolder(navigationTree.getNavigationRoot());

            }catch(Exception e){
                appContext.log(LogFile.ERROR,appContext.getString("ERROR_CREATING_FOLDER"),e);
                displayError(appContext.getString("ERROR_CREATING_FOLDER_DETAIL"));
            }
        }

        /**
         * Requires a selection; configureButtons disables delete when nothing is selected. The
         * dialog title and prompt depend on whether the item is a folder or a report.
         */
        public void actionDeleteItem(ModelEvent event) throws Exception{

            if (selectedItem.isFolder()){
                ConfirmDeleteDialog deleteDialog = new ConfirmDeleteDialog(
                    selectedItem,
                    appContext.getString("DELETE_FOLDER_CONFIRM"),
                    appContext.getString("DELETE_FOLDER_YN"));
                event.getComponent().getDispatcher().showDialog(deleteDialog);
            }else{
                ConfirmDeleteDialog deleteDialog = new ConfirmDeleteDialog(
                    selectedItem,
                    appContext.getString("DELETE_REPORT_CONFIRM"),
                    appContext.getString("DELETE_REPORT_YN"));
                event.getComponent().getDispatcher().showDialog(deleteDialog);
            }
        }

        public void actionCreateReport(ModelEvent event) throws Exception{
            displayNewReport();
        }

        public void actionCopyReport(ModelEvent event) throws Exception{
            try{
                copyReport(selectedItem);
            }catch(Exception e){
                handleWriteException(e,appContext.getString("IO_COPYING"));
            }
        }

        /**
         * Always uses the report wording, whatever type selectedItem has.
         */
        public void actionDeleteReport(ModelEvent event) throws Exception{
            ConfirmDeleteDialog deleteDialog = new ConfirmDeleteDialog(
                selectedItem,
                appContext.getString("DELETE_REPORT_CONFIRM"),
                appContext.getString("DELETE_REPORT_YN"));
            event.getComponent().getDispatcher().showDialog(deleteDialog);
        }

    }

    /**
     * Must be set before createReport, validateAndSaveReport or validateAndPreviewReport, which
     * all read currentReport.
     */
    public void setCurrentReport(ReportImpl report){
        currentReport = report;
    }

    /**
     * Must be set before any validate, preview or save call, since those read its validator and
     * parameters.
     */
    public void setCurrentTemplate(TemplateImpl template){
        currentTemplate = template;
    }

    /**
     * For a template application, shows CreateApplicationDialog and returns false so the caller
     * does not display the admin page; otherwise returns true.
     */
    public boolean okToDisplayAdminPage() throws Exception{
        if (appContext.isTemplateApplication()){
            AdminControl.CreateApplicationDialog dialog = new AdminControl.CreateApplicationDialog();
            appContext.getUIControl().showDialog(dialog);
            return false;
        }else
            return true;
    }
    
}
