/*
 * Wraps a locale-specific resource bundle and fills positional arguments into its patterns with
 * MessageFormat.
 */
package fastforward;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class FastForwardResourceBundle {
   private static final String BUNDLE = "fastforward.FastForwardBundle";
   private ResourceBundle bundle;
   public static final String STRING_FOR_NULL = "null";

   public FastForwardResourceBundle(Locale locale, ClassLoader loader) throws MissingResourceException {
      this.bundle = ResourceBundle.getBundle(BUNDLE, locale, loader);
   }

   /**
    * One formatter is shared by all instances, so applying a pattern and formatting happen
    * together under its lock.
    */
   private static final MessageFormat formatter = new MessageFormat("");

   /**
    * Get a string from the bundle and fill in any parameters.
    */
   public String getString(String key, Object[] params) {
      StringBuffer sb = new StringBuffer();

      //
      // Substitute in the word null for any null parameter
      //
      if (params != null) {
         for (int index = 0; index < params.length; ++index) {
            if (params[index] == null) {
               // The caller's array is changed in place: each null element becomes the string
               // "null".
               params[index] = STRING_FOR_NULL;
            }
         }
      }

      try {
         String pattern = getString(key);

         // With no arguments the pattern is returned as is, so quotes or braces in it stay
         // literal.
         if (null == params || params.length == 0) {
            return pattern;
         }

         synchronized (formatter) {
            formatter.applyPattern(pattern);
            formatter.format(params, sb, null);
         }
      } catch (IllegalArgumentException e) {
      } catch (Exception e) { /* ignore */ }

      // When the key is missing or the pattern is invalid, the exception is swallowed and whatever
      // was appended so far is returned.
      return sb.toString();
   }

   public String getString(String key) {
      return bundle.getString(key);
   }
}
