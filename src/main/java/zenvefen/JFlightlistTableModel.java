/*
 * Presents the shared list JFlightlist.flightlist.list as read-only rows of a Swing table, working
 * out each cell on demand in getValueAt instead of storing data in the DefaultTableModel. Heading
 * and Spaltenklasse are parallel arrays indexed by column. Heading gives the key used both as the
 * column identifier and as the lookup key into JLocale.International for the displayed title.
 * Spaltenklasse gives the class reported to the table for rendering and sorting. Icons are loaded
 * once in the constructor and reused for every row, while tag cells are drawn fresh on each call
 * by GetTagIcon. JLocale.Set must have run before column names are requested.
 */
package zenvefen;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class JFlightlistTableModel extends DefaultTableModel { 
		
		
		/**
		 * Column keys in display order. The position in this array is the column index used by the
		 * switch in getValueAt, so inserting or reordering an entry needs the same change in
		 * Spaltenklasse and in getValueAt.
		 */
		public static String[] Heading = { "Flightnumber", "Date", "Pilot", "Site", "GliderID","StartTime", 
				"Duration", "GliderType", "StartHeight", "MaxHeight", "GPSID", "LandingHeight", 
				"compID","compClass", "UTCorr", "IGCFILE", "IGCIcon", "Comment", "Photos","StartType",
				"LaunchSite", "AverageSpeed", "HeightGain", "LocalStartTime","OLCCategory","OLCPoints","OLCKM"
				, "Row", "Country","LandingSite","Tags","HeightOverStart", "MinVario", "MaxVario"};
		
		/**
		 * Class of each column, one per entry of Heading. getColumnCount uses this array's length,
		 * so both arrays must stay the same length (34 entries each).
		 */
		static Class[] Spaltenklasse = { String.class, JFlightDate.class, String.class, 
				String.class, String.class, JFlightTime.class, JFlightTime.class, String.class, 
				Integer.class, Integer.class, String.class, Integer.class, 
				String.class, String.class, Integer.class, String.class, 
				Icon.class, String.class, Icon.class, Icon.class, String.class, Double.class, 
				Integer.class, JFlightTime.class, Icon.class, Double.class, Double.class, Integer.class, 
				String.class,String.class,Icon.class,Integer.class, Double.class, Double.class};
		
		
		ImageIcon icon_foto = null;
		ImageIcon[] icon_igc = new ImageIcon[3];
		ImageIcon[] icon_olc = new ImageIcon[3];
		ImageIcon icon_plus = new ImageIcon();
		/**
		 * Icon without an image, returned for icon columns that have nothing to show so the cell
		 * stays blank.
		 */
		ImageIcon icon_leer = new ImageIcon();
		
		//**************************************************************************
		// Hilfsroutine fuer die Bevoelkerung der Tabelle und ihrer Eigenschaften
		//**************************************************************************			
		public JFlightlistTableModel()
		{
			// Uses the untranslated keys as identifiers; the visible titles come from
			// getColumnName.
			setColumnIdentifiers(Heading);
			JLogger.log.debug("Init JFlightlistTableModel");
			
			icon_foto = JCommon.GetImageIcon("/resource/photos.gif");
			icon_plus  = JCommon.GetImageIcon("/resource/igc_plus.gif");
			icon_igc[0] = JCommon.GetImageIcon("/resource/igc.gif");
			icon_igc[1] = JCommon.GetImageIcon("/resource/igc_og.gif");
			icon_igc[2] = JCommon.GetImageIcon("/resource/igc_ob.gif");
		    icon_olc[0] = JCommon.GetImageIcon("/resource/icon_turnpoints.gif");
		    icon_olc[1] = JCommon.GetImageIcon("/resource/icon_triangle_free.gif");
		    icon_olc[2] = JCommon.GetImageIcon("/resource/icon_triangle_fai.gif");
		}
		
		/**
		 * The row count is read live from the shared flight list, so the table only picks up
		 * changes to that list when it is notified of them.
		 */
		@Override
		public int getRowCount() { return JFlightlist.flightlist.list.size(); }
		
		/**
		 * Sets the identifier of each column in the given table's column model to the Heading key
		 * at the same position, so a column can be found by its key whatever language is selected.
		 */
		public void setColumnIdentifier(JTable table)
		{
			for (int i=0;i<table.getColumnModel().getColumnCount();i++)
				table.getColumnModel().getColumn(i).setIdentifier(Heading[i]);
		}
		
		@Override
		public String getColumnName(int columnIndex) { 
			// Translates the key through the current resource bundle; a key missing from the
			// bundle makes getString throw MissingResourceException.
			return JLocale.International.getString(Heading[columnIndex]);}
		
		@Override
		public int getColumnCount() {return Spaltenklasse.length; }
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {return false;} // Flüge werden im Flugeditor bearbeitet
		
		@Override
		public Class getColumnClass(int columnIndex) {return Spaltenklasse[columnIndex];}
		
		@Override
		public Object getValueAt(int row, int col)  {
			
			// Each case reads the flight at the model row, not the view row, from the shared list.
			switch(col)
			{ case 0: if (JFlightlist.flightlist.list.get(row).flightnumber > 0)
				      return Integer.toString(JFlightlist.flightlist.list.get(row).flightnumber); // Flightnumber
				      else return "G"+Integer.toString(-1*JFlightlist.flightlist.list.get(row).flightnumber); // Training Day
			  case 1: return JFlightlist.flightlist.list.get(row).GetDateUTCCorrected();  // Date 
		      case 2: return JFlightlist.flightlist.list.get(row).pilot.Get(); // pilot
		      case 3: return JFlightlist.flightlist.list.get(row).site.Get(); // Site
		      case 4: return JFlightlist.flightlist.list.get(row).gliderID.Get(); // GliderID;
		      case 5: return JFlightlist.flightlist.list.get(row).startTime.Get(); // Start Time
		      case 6: return JFlightlist.flightlist.list.get(row).duration.Get(); // Duration
		      case 7: return JFlightlist.flightlist.list.get(row).gliderTyp.Get(); // gliderType
		      case 8: return JFlightlist.flightlist.list.get(row).startHeight.Get(); // startheight
		      case 9: return JFlightlist.flightlist.list.get(row).maxHeight.Get(); // max height
		      case 10:return JFlightlist.flightlist.list.get(row).manufacturerGps.Get(); // gps id
		      case 11:return JFlightlist.flightlist.list.get(row).landingHeight.Get(); // landing height
		      case 12:return JFlightlist.flightlist.list.get(row).competitionID.Get(); // Comp ID
		      case 13:return JFlightlist.flightlist.list.get(row).competitionClass.Get(); // Comp Class
		      case 14:return JFlightlist.flightlist.list.get(row).UTCCorrection.Get(); // UTC correction
		      case 15:return JFlightlist.flightlist.list.get(row).IGCFilename; // IGC Filename
		      case 16:
		    	  // With no IGC file the cell is blank. Otherwise igcinfo 0 to 2 selects one of
		    	  // the three IGC icons, and if I-record data is available that icon is combined
		    	  // with icon_plus by JCommon.AddingImageIcon.
		    	  if (JFlightlist.flightlist.list.get(row).IGCFilename.isEmpty() ) return icon_leer;	    		  
		    	  if ((JFlightlist.flightlist.list.get(row).igcinfo  >= 0 ) && (JFlightlist.flightlist.list.get(row).igcinfo  <= 2 ))
		    	   if (JFlightlist.flightlist.list.get(row).IsIRecordDataAvailable()) 
		    	   { return  JCommon.AddingImageIcon(icon_igc[JFlightlist.flightlist.list.get(row).igcinfo], icon_plus);		    		   
		    	   }
					else return icon_igc[JFlightlist.flightlist.list.get(row).igcinfo];
		    	  
		      case 17:return JFlightlist.flightlist.list.get(row).comment;  // Comments
		      // Photo icon whenever the flight has at least one picture header.
		      case 18: if (JFlightlist.flightlist.list.get(row).pictureheaderlist.size() > 0) return icon_foto;// Photos
		      else return icon_leer;
		      // starttype indexes Main.icon_start; the range check keeps the index inside that
		      // array.
		      case 19: if ((JFlightlist.flightlist.list.get(row).starttype >= 0) && ((JFlightlist.flightlist.list.get(row).starttype < Main.icon_start.length))) 	  
			      return Main.icon_start[JFlightlist.flightlist.list.get(row).starttype];
		      case 20: return JFlightlist.flightlist.list.get(row).startplatz;
		      // Divided by 100 for display, so 4523 becomes 45.23.
		      case 21: return JFlightlist.flightlist.list.get(row).avgspeed.Get()/100.0;
		  	  case 22: return JFlightlist.flightlist.list.get(row).heightgain.Get(); // height gain
		  	  // Local start time is the stored start time plus the flight's UTC correction.
		  	  case 23: return JFlightlist.flightlist.list.get(row).startTime.Get().add(JFlightlist.flightlist.list.get(row).UTCCorrection.Get());  // Local Start Time
		  	  // A negative olc.category means no scored category and gives a blank icon;
		  	  // categories 0 to 2 index icon_olc.
		  	  case 24: if (JFlightlist.flightlist.list.get(row).olc.category  < 0) return icon_leer;
		  	           if (JFlightlist.flightlist.list.get(row).olc.category < 3) {
		  	           return icon_olc[JFlightlist.flightlist.list.get(row).olc.category];}
		  	  // Points for the flight's category are divided by 10, rounded, then divided by 100.
		  	  // For example, 123456 gives round(12345.6)=12346 and so 123.46. With no category the
		  	  // cell shows 0.0.
		  	  case 25: if (JFlightlist.flightlist.list.get(row).olc.category  < 0) return 0.;
		  	           else return 1.0* Math.round(JFlightlist.flightlist.list.get(row).olc.FlightPoints[JFlightlist.flightlist.list.get(row).olc.category]/10.0) / 100.0;
		  	  // Distance is divided by 100, rounded, then divided by 10 to keep one decimal. For
		  	  // example, 45678 gives round(456.78)=457 and so 45.7. Without a category the
		  	  // distance at index 0 is used.
		  	  case 26: if (JFlightlist.flightlist.list.get(row).olc.category  < 0) return 1.0 * Math.round (JFlightlist.flightlist.list.get(row).olc.FlightDistance[0] / 100.0 ) / 10.0;
		  	           else return 1.0 *( Math.round(JFlightlist.flightlist.list.get(row).olc.FlightDistance[JFlightlist.flightlist.list.get(row).olc.category ]/100.0 ) / 10.0);
		  	  // Row number as currently displayed. The model row is converted through the row
		  	  // sorter of JFlightlist.flightTabelle and made 1-based, so the value changes
		  	  // whenever the table is re-sorted.
		  	  case 27: return JFlightlist.flightTabelle.getRowSorter().convertRowIndexToView(row)+1;
		  	  case 28: return JFlightlist.flightlist.list.get(row).country; // Country of Takeoff
		  	  case 29: return JFlightlist.flightlist.list.get(row).landingsite; //	Landing Site
		  	  case 30: return GetTagIcon(JFlightlist.flightlist.list.get(row).taglist); // TAGS
		  	  // Height gained over the take-off height; for example, maxHeight 1800 and
		  	  // startHeight 1200 give 600.
		  	  case 31: return JFlightlist.flightlist.list.get(row).maxHeight.Get()-JFlightlist.flightlist.list.get(row).startHeight.Get(); // Height over take off point
		  	  // Vario values are divided by 10 to give one decimal, so -35 becomes -3.5.
		  	  case 32: return 1.*JFlightlist.flightlist.list.get(row).minvario.Get()/10.0;
		  	  case 33: return 1.*JFlightlist.flightlist.list.get(row).maxvario.Get()/10.0;
		  	  // Any column index not handled above shows the text Error.
		  	  default:return "Error";
			}
		}

		/**
		 * Builds a strip with one 16-pixel slot plus a 1-pixel gap for each entry of Main.taglist,
		 * 17 pixels per tag. The matching tag icon is drawn only in the slots whose tag is in
		 * bezeichner.
		 */
		ImageIcon GetTagIcon(List<String> bezeichner)
		{
	         BufferedImage image = new BufferedImage (Main.taglist.length*16+Main.taglist.length,16,BufferedImage.TYPE_4BYTE_ABGR );
	         Graphics2D g2 = image.createGraphics();
	         // One character per known tag in Main.taglist order, 1 if the tag is present and 0 if
	         // not. For example, three tags with the first and third present give "101".
	         String sortstring="";
	         for (int i=0; i<Main.taglist.length; i++)
	         {
	        	 if (bezeichner.contains(Main.taglist[i]))
	        	 {
	        		 g2.drawImage(Main.tagicons[i].getImage(), i*16+i, 0, null);
	        		 sortstring=sortstring+"1";
	        	 		} else {sortstring=sortstring+"0";}
	         }
	         // Releases the graphics context before the image is wrapped.
	         g2.dispose();
	         ImageIcon ret = new ImageIcon(image);
	         // The bit string is stored as the icon description, giving the cell a text value that
	         // reflects which tags are set.
	         ret.setDescription(sortstring);
	         return ret;
		}
				
}
