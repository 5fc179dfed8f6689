/*
 * Builds and handles the Save As dialog for the current report. init loads the layout from
 * saveas.xml and fills in a suggested name, the description and a visibility list. It then
 * installs a controller whose OK action saves a copy through saveItem and asks the client to poll
 * the UI. saveItem turns the selected visibility into a private or group save.
 */
package fastforward;

import com.zalnenex.blox.uimodel.core.Button;
import com.zalnenex.blox.uimodel.core.Dialog;
import com.zalnenex.blox.uimodel.core.DialogController;
import com.zalnenex.blox.uimodel.core.DropDownList;
import com.zalnenex.blox.uimodel.core.Edit;
import com.zalnenex.blox.uimodel.core.MessageBox;
import com.zalnenex.personalization.zalnenex.ZalnenexUserManager;
import com.zalnenex.server.user.UserManager;

public class SaveAsDialog extends Dialog {

   private AppContextImpl appContext;

    public void init(final AppContextImpl appContext) {
        this.appContext = appContext;
        try {
            Object userManager = UserManager.getExternalUserManager();
            // Only with this user manager type is a group named Public, in any letter case, shown
            // under the localized public-access label.
            boolean isZalnenexManager = userManager instanceof ZalnenexUserManager;
            loadFromResource(appContext.getResourcePath("saveas.xml"), appContext.getLocales());
            setTitle(title);

            Button ok = (Button)searchForComponent("ok");
            ok.setSelected(true);

            final Edit editName = (Edit)searchForComponent("editName");
            editName.setValue(appContext.getString("COPY_OF", new Object[]{appContext.getCurrentReport().getLabel()}));

            final Edit editDescription = (Edit)searchForComponent("editDescription");
            editDescription.setValue(appContext.getCurrentReport().getDescription());

            final DropDownList visibility = (DropDownList)searchForComponent("visibility");
            visibility.add(appContext.getString("PRIVATE_ACCESS"), Report.PRIVATE);
            // The private entry is added and selected first; each of the user's groups follows,
            // with the group name as its stored value.
            visibility.setSelected(0);
            String[] groups = appContext.getUser().getGroups();
            for (int i=0; i < groups.length; i++) {
                visibility.add((isZalnenexManager && groups[i].equalsIgnoreCase("Public")) ?
                        appContext.getString("PUBLIC_ACCESS") :  groups[i], groups[i]);
            }

            setController(new DialogController(this) {

                public void actionOk() {
                    String reportName = editName.getValue();
                    String access = (String)visibility.getUserObject(visibility.getSelected());
                    try {
                        SaveAsDialog.this.saveItem(reportName, editDescription.getValue(), access);
                        // The pollUI callback is only sent when the save did not throw.
                        dialog.getDispatcher().sendClientCommand(appContext.getCallbackFunction("pollUI()"));
                    } catch (Exception e) {
                        appContext.log(LogFile.ERROR, appContext.getString(
                                "ERROR_SAVE_AS_DETAIL", new Object[] {access, reportName}), e);
                        MessageBox.message(dialog.getDispatcher(),"Save As Error",
                            appContext.getString("ERROR_SAVE_AS", new Object[] {reportName}));
                    } finally {
                        // Runs whether saving succeeded or not, after any error has been logged
                        // and shown.
                        super.actionOk();
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while building the dialog is only logged, so the dialog may be left
            // partly set up.
            appContext.log(LogFile.ERROR, "Unexpected model exception", e);
        }
    }

    void saveItem(String label, String description, String access) throws Exception {
        // Any value other than Report.PRIVATE is taken as a group name and passed as the group for
        // a GROUP save.
        if (access.equals(Report.PRIVATE))
            ((SavedStateImpl)appContext.getSavedState()).saveReportAs(label, description, Report.PRIVATE, null);
        else
            ((SavedStateImpl)appContext.getSavedState()).saveReportAs(label, description, Report.GROUP, access);
    }
}
