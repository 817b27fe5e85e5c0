/*
 * Stores the user's chosen Swing font size in fontsize.xml under Main.SavePath with the Simple XML
 * library, and applies a size to every font resource in the UIManager defaults.
 * Determine_DefaultFontSize takes the look-and-feel's menu font size as the default. A saved size
 * equal to that default deletes the file again, so a missing file means the default size.
 * Read_UserSelectedFontSize loads and applies a stored size, and leaves fontsize unchanged when no
 * file can be read.
 */
package zenvefen;

import de.schlichtherle.truezip.file.TFileInputStream;
import de.schlichtherle.truezip.file.TFileOutputStream;

import java.io.File;
import java.util.Map;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class JFontsize {

	/**
	 * Only this field is written to the XML. required=false lets a file without the element load
	 * with the field left at 0.
	 */
	@Element(name="fontsize",required=false)  
		 public int fontsize=0;
	public int defaultfontsize=12;
	
	public void Save_UserSelectedFontSize(int fsize)
	{
		fontsize = fsize;
		try {
			Serializer serializer = new Persister();
			final TFileOutputStream out = new TFileOutputStream(Main.SavePath+"/fontsize.xml");
			try {
				serializer.write(this, out);
			} finally {
				out.close(); }
			// Deleting the file on a default choice makes the next Read_UserSelectedFontSize fall
			// into its catch and keep the default; for example, with default 12, choosing 12
			// removes the file and choosing 14 keeps it.
			if (fontsize == defaultfontsize) new File(Main.SavePath+"/fontsize.xml").delete();			
		} catch (final Exception e) { JLogger.log.error("### Exception in Save_UserSelectedFontSize: "+e); }
	};
	
	
	public void Determine_DefaultFontSize()
	{
	  defaultfontsize = UIManager.getDefaults().getFont("Menu.font").getSize();
	  fontsize =defaultfontsize;
	  JLogger.log.info("Default font size: "+defaultfontsize);
	}
	
	public void SetFontSize(int fsize)
	{
		fontsize = fsize;
		JLogger.log.info("Set fontsize: "+fontsize+"pt");
		        for (Map.Entry<Object, Object> entry : UIManager.getDefaults().
		            entrySet()) {
		        Object key = entry.getKey();
		        	Object value = UIManager.get(key);
		        	if (value != null && value instanceof FontUIResource) {
		        		FontUIResource fr = (FontUIResource) value;
		        		// Keeps the family and style and replaces only the size; entries that are
		        		// not FontUIResource are left alone.
		        		FontUIResource f = new FontUIResource(fr.getFamily(), fr.getStyle(), fontsize);
		                UIManager.put(key, f);
		                JLogger.log.debug("UIManager: "+key.toString() + " Fontsize set.");
		        	}
		        
		        

		        }
	}
	
	 public int Read_UserSelectedFontSize() 
		{	
		 // Reads into a separate instance, so a failed read leaves this object's fontsize
		 // untouched.
		 JFontsize dummy = new JFontsize();
		 Serializer serializer = new Persister();
		 try {
			    final TFileInputStream in = new TFileInputStream(Main.SavePath+"/fontsize.xml");
			    try {
			    	dummy = serializer.read(JFontsize.class,in,false);			 
			    } finally {
			        in.close(); }
			 fontsize = dummy.fontsize;
			 SetFontSize(fontsize);
		 	 }
		    catch (final Exception e) { JLogger.log.info("No user selected fontsize found."); }	 
		 return fontsize;
		}	
	
}
