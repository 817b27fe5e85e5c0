/*
 * Picks the language for the resource bundle resource.language and stores the loaded bundle in the
 * static International, which all translated text is read from.
 */
package zenvefen;

import java.io.File;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class JLocale {

		static Locale currentLocale;
		public static ResourceBundle International;

		// Initialisation of language delivered with program
		static void Set(String SavePath)
		{
		String baseName = "resource.language";

		currentLocale =  Locale.getDefault();
	    JLogger.log.info("System Locale:"+currentLocale);

	    // Marker files in SavePath override the system locale. They are checked in the order es,
	    // de, en, nl, so when several exist the last one checked wins.
	    if(new File(SavePath+"/language_es").exists())
	    {
		  currentLocale = new Locale("es");
		  JLogger.log.debug("Override Language: Espanol");
	    }
	    
	    if(new File(SavePath+"/language_de").exists())
	    {
		  currentLocale = new Locale("de");
		  JLogger.log.debug("Override Language: German");
	    }
	    
	    if(new File(SavePath+"/language_en").exists())
	    {
		  currentLocale = new Locale("en");
		  JLogger.log.debug("Override Language: English");
	    }
	    
	    if(new File(SavePath+"/language_nl").exists())
	    {
		  currentLocale = new Locale("nl");
		  JLogger.log.debug("Override Language: Dutch");
	    }
		    
		try {
			 International = ResourceBundle.getBundle(baseName, currentLocale); 
	 		 JLogger.log.debug("Current Locale: "+International.getLocale().toString());
			 } 
		catch (MissingResourceException e)	
		    { JLogger.log.warn("### Sorry no localisation in this language: "+currentLocale.toString()+" :"+e);
		      JLogger.log.warn("### Switch to english as default");
		      currentLocale = new Locale("en");
		      International = ResourceBundle.getBundle(baseName, currentLocale);
			}
		}
}
