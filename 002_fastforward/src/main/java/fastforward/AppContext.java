package fastforward;

import java.util.Locale;

/**
 * AppContext makes it possible for independent components to get runtime information out
 * about the application they are a part of, logging, etc.
 */
public interface AppContext extends ParameterSupport {
   public String getContextPath();

   public String getRealPath(String contextRelativePath);

   public Locale getLocale();

   public Locale[] getLocales();

   public String getAppURL();

   public String getLocalizedURL(String fileName);

   /**
    * Each method returns a URL for acting on the given report: view, print, export to Excel and
    * mail.
    */
   public String getReportURL(Report report);
   public String getPrintURL(Report report);
   public String getExportToExcelURL(Report report);
   public String getMailURL(Report report);

   public User getUser();

   public SavedState getSavedState();

   public String getRenderMode();

   public String getTheme();

   public String getTitle();
   public String getLogo();
   public String getFooter();
   public String getAdminRole();
   public String getAdminEmail();
   public String getVersionString();

   public void log(int severity, String msg);
   public void log(int severity, String msg, Throwable t);

   /**
    * Looks up a localized message by key. In the args form, the arguments are filled into the
    * message.
    */
   public String getString(String key);
   public String getString(String key, Object[] args);
}
