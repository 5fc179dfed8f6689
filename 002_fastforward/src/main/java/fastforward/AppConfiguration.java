package fastforward;

import com.zalnenex.util.XmlFile;

import java.io.File;

import org.w3c.dom.Document;

/**
 * Main configuration for the application, read from the XML config file.
 * The configuration can be updated and then written back to the XML file.
 */
public class AppConfiguration extends AbstractConfiguration {
   private File configFile;

   public AppConfiguration() {
   }

   public File getConfigFile() {
      return configFile;
   }

   public void setConfigFile(File configFile) {
      this.configFile = configFile;
   }

   /**
    * Reread the entire config.xml file into this object.
    *
    * @throws fastforward.XmlParseException
    */
   public void readConfig() throws XmlParseException {
      // Any failure, including a parse error, is rethrown as an XmlParseException that names the
      // application context's config file.
      try {
         _readConfig();
      } catch (Exception e) {
         throw new XmlParseException(appContext.getString("ERROR_LOADING_APP_CONFIG", new Object[]{appContext.getConfigFile()}), e);
      }
   }

   /**
    * Save the entire config.xml file from this object.
    */
   public void saveConfig() throws Exception {
      // configFile is only set after a successful read, so the configuration must be read before
      // it can be saved.
      if (null == configFile) {
         throw new IllegalStateException(appContext.getString("ERROR_NO_SAVE_WITHOUT_READ"));
      }

      XMLConfiguration xmlConfig = new XMLConfiguration();
      xmlConfig.init(this, appContext.getResourceBundle());
      Document doc = xmlConfig.generateXmlDocument();

      XmlFile xmlFile = new XmlFile();
      xmlFile.setXmlFile(configFile);
      xmlFile.setDocument(doc);
      // The saved file refers to this DTD system id. Reading instead uses WEB-INF/config.dtd under
      // the real path.
      xmlFile.setDTDFile("file:///config.dtd");
      xmlFile.save();
   }

   /**
    * Reread the config.xml file.
    */
   private void _readConfig() throws XmlParseException {
      // The first read uses the application context's file. Later reads reuse the file remembered
      // by the last successful read.
      File newConfigFile = null == configFile ? appContext.getConfigFile() : configFile;

      //
      // Read the config file into an xml document and then read all of the stuff from the document
      //
      XmlFile xmlFile = new XmlFile();
      xmlFile.setXmlFile(newConfigFile);
      xmlFile.setDTDFile(new File(appContext.getRealPath("WEB-INF/config.dtd")));
      XMLErrorHandler errorHandler = new XMLErrorHandler(xmlFile);
      xmlFile.setErrorHandler(errorHandler);
      Document doc = null;

      try {
         //
         // Read the configuration file
         //
         doc = xmlFile.getDocument();
      } catch (Exception e) {
         throw new XmlParseException(e);
      }

      // Parse problems reported to the handler are rethrown here, because getDocument may still
      // return a document despite them.
      if (errorHandler.exceptionThrown()) {
         throw errorHandler.getException();
      }

      readConfig(doc);

      //
      // Remember the file for subsequent config saves
      //
      configFile = newConfigFile;
   }
}
