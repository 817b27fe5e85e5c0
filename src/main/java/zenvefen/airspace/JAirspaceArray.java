/*
 * Builds and holds the list of JAirspace objects read from OpenAir text files. ScanDir picks each
 * file in one directory whose name ends in .openair.txt and passes it to Import. Import reads the
 * file line by line: an AC line starts a new airspace, and the keyword lines after it fill the
 * last entry of list, with GPFromString turning coordinate text into a GeoPosition. After each
 * file, the whole list is prepared for drawing and empty airspaces are removed. Repeated Import
 * calls append to the same list.
 */
package zenvefen.airspace;

import zenvefen.JCommon;
import zenvefen.JLogger;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.jdesktop.swingx.mapviewer.GeoPosition;

/**
 * List of all airspaces
 *
 */
public class JAirspaceArray 
{
	/**
	 * All airspaces
	 */
    public ArrayList<JAirspace> list = new ArrayList<>();
    
    /**
     * Create a new empty array
     */
    public JAirspaceArray()
    {
    	list.clear();
    }

    /**
     * Import all airspaces. Search for *.openair.txt files
     * @param pfad           Path where files reside. Names must end with ".openair.txt"
     */
    public void ScanDir(String pfad)
    {
    	JLogger.log.info("Searching for *.openair.txt files in: "+pfad);
    	
        File dir = new File(pfad);
        // listFiles returns null when the path is not a readable directory, so a bad path only
        // logs the search line. Subdirectories are skipped, not searched.
        File[] files = dir.listFiles();
        if (files != null)
        {
        	for (int i=0; i < files.length; i++) 
        	{
        		if (!files[i].isDirectory())
        		{
        			// The suffix test runs on the lower-cased path, so a name ending in
        			// ".OPENAIR.TXT" also matches. Files are imported in the order listFiles
        			// returns them.
        			if (files[i].getAbsolutePath().toLowerCase().endsWith(".openair.txt"))
        			{
                		JLogger.log.info("Import: '"+files[i].getName()+ "'");    			
            			Import(files[i].getAbsolutePath());
        			}
        		}
        	}
        }
    }
    
    /**
     * Parse the GeoPosition-String
     * 
     * @param s      LongLatitude-String in WGS84-Format. i.e. #  52:28:7.4 N 13:31:39.8 E or #  52:28 N 13:31 E
     * @return       parsed position, or (0,0) if the format is wrong
     */
    public GeoPosition GPFromString(String s)
    {
    	int latvorzeichen, lonvorzeichen;
    	String s_lat, s_lon;
    	String dummy;
    	double latitude, longitude;
    	
    	// The raw input is kept for the error log, because s is rewritten below.
    	dummy = s;
    	try
    	{
        	// Removing spaces and lower-casing lets the hemisphere letters act as separators:
        	// "52:28:7.4 N 13:31:39.8 E" becomes "52:28:7.4n13:31:39.8e", which is split at the n
        	// into "52:28:7.4" and "13:31:39.8e".
        	s = s.replace(" ", "");
        	s = s.toLowerCase();
        	
        	// separate lat/lon
        	latvorzeichen = 1;
        	
        	// Without an n, the text is taken as southern and split at the s. If there is no s
        	// either, indexOf gives -1, substring throws, and the catch returns (0,0).
        	if (s.indexOf("n") < 0)
        	{
        		latvorzeichen = -1;
            	s_lat = s.substring(0,s.indexOf("s"));
            	s_lon = s.substring(s.indexOf("s")+1,s.length());
        	}
        	else
        	{
            	s_lat = s.substring(0,s.indexOf("n"));
            	s_lon = s.substring(s.indexOf("n")+1,s.length());
        	}
        	
        	// calculate latitude
        	latitude = Double.valueOf( s_lat.substring(0,s_lat.indexOf(":")) );
        	s_lat = s_lat.substring(s_lat.indexOf(":")+1);
        	
        	// Degrees come before the first colon. A second colon means minutes and seconds
        	// follow; otherwise only minutes follow. For "52:28:7.4" this gives 52 + 28/60 +
        	// 7.4/3600 ≈ 52.46872.
        	if (s_lat.indexOf(":") < 0)
        		latitude += Double.valueOf(s_lat) / (60);
        	else
        	{
        		latitude += Double.valueOf(s_lat.substring(0,s_lat.indexOf(":"))) / 60;
        		s_lat = s_lat.substring(s_lat.indexOf(":")+1);
            	latitude += Double.valueOf(s_lat) / (60*60);
        	}

        	
        	// calculate longitude
        	lonvorzeichen = 1;
        	
        	// Anything after the e or w is dropped. Without an e, the value is taken as western
        	// and cut at the w.
        	if (s_lon.indexOf("e") < 0)
        	{
        		lonvorzeichen = -1;
        		s_lon = s_lon.substring(0,s_lon.indexOf("w"));
        	}
        	else
        		s_lon = s_lon.substring(0,s_lon.indexOf("e"));

        	
        	longitude = Double.valueOf( s_lon.substring(0,s_lon.indexOf(":")) );
        	s_lon = s_lon.substring(s_lon.indexOf(":")+1);
        	
        	if (s_lon.indexOf(":") < 0)
        		longitude += Double.valueOf(s_lon) / (60);
        	else
        	{
        		longitude +=  Double.valueOf(s_lon.substring(0,s_lon.indexOf(":"))) / 60;
        		s_lon = s_lon.substring(s_lon.indexOf(":")+1);
        		longitude += Double.valueOf(s_lon) / (60*60);
        	}

        	// The letters only set the signs: an s and a w give (-latitude, -longitude).
        	return new GeoPosition(latvorzeichen*latitude,lonvorzeichen*longitude);
    	}
    	catch (Exception ex) 
    	{
			JLogger.log.error("### Error in reading AirSpace-GeoPosition. Wrong format: "+dummy);
		}	
    // Every parse error ends here, so callers always get a position, and bad text can only be
    // found in the log.
    return new GeoPosition(0,0);
    }

    /**
     * Import a *.openair.txt file. Parse the file line by line.
     * 
     * @param filename  name of file to parse
     */
    public void Import(String filename)
    {
    	// The reader below decodes the file with the charset JCommon.DetectCharSet returns for it.
    	String encoding = JCommon.DetectCharSet(filename);
    	
    	String line = "";
    	// Latitude 1000 cannot be a real position, so (1000,1000) means no V X= line has been seen
    	// yet. DC, DB and DA test for it to log a missing centre. It is reset at each AC line so a
    	// centre does not carry over to the next airspace.
    	GeoPosition arc_center = new GeoPosition(1000,1000);
        try
        {	           
      	  TFile file = new TFile(filename);
        TFileInputStream ins = new TFileInputStream(file);
          try 
          {
        	InputStreamReader ins1 = new InputStreamReader(ins, encoding);
            try
            {
        	  BufferedReader in = new BufferedReader(ins1);
            
              try
              {
                  if (!file.exists())
                      throw new Exception("Missing File");
                  else if (!file.isFile())
                      throw new Exception("This is not a file");
                  else if (!file.canRead())
                      throw new Exception("Could not read file");
                  else
                  {
                      // Set when a V D= line has already appended an arc, so the following DB or
                      // DA fills that arc instead of appending another. Both DB and DA reset it.
                      Boolean kreisbogenangelegt = false;

                      while ((line = in.readLine()) != null) 
                      {
                    	  // Each line has its own try, so a malformed line is logged and skipped
                    	  // while the rest of the file is still read.
                    	  try
                    	  {
                    	  // Lines of two characters or fewer are ignored. Keywords are matched on
                    	  // the first two characters, and their value starts at index 3, so "AN
                    	  // Tower" gives "Tower".
                    	  if (line.length() > 2)
                    	  {	  
	                          // neuer Airspace muss eingelesen werden
	                          if (line.substring(0,2).equals("AC"))
	                          {
	                              // The AN, AL, AH, DP, DC, V D=, DB and DA lines that follow
	                              // write into this new last element until the next AC line.
	                              list.add( new JAirspace() );
	                              list.get(list.size()-1).AirspaceClass = line.substring(3);
	                              arc_center = new GeoPosition(1000,1000);
	                          }
	                          
	                          // Name des Airspaces wird eingelesen
	                          if (line.substring(0,2).equals("AN"))
	                          {
	                              // A keyword before any AC line has no airspace to fill. The
	                              // throw is caught by the per-line handler, so only this line is
	                              // skipped.
	                              if (list.size() == 0)
	                                  throw new Exception("Airspace Class declaration missing.");
	                              list.get(list.size()-1).Name = line.substring(3);
	                          }  
	                          
	                          // Floor (=Unterseite des Airspaces) wird eingelesen
	                          if (line.substring(0,2).equals("AL"))
	                          {
	                              if (list.size() == 0)
	                                  throw new Exception("Airspace Class declaration missing.");
	                              list.get(list.size()-1).Floor = line.substring(3);
	                          }
	                          
	                          // Ceiling (=Oberseite des Airspaces) wird eingelesen
	                          if (line.substring(0,2).equals("AH"))
	                          {
	                              if (list.size() == 0)
	                                  throw new Exception("Airspace Class declaration missing.");
	                              list.get(list.size()-1).Ceiling = line.substring(3);
	                          }
	
	                          // neuer Punkt des Luftraumes wird eingelesen
	                          if (line.substring(0,2).equals("DP"))
	                          {
	                              if (list.size() == 0)
	                                  throw new Exception("Airspace Class declaration missing.");
	                              // GPFromString does not throw, so an unreadable DP coordinate
	                              // still adds (0,0) to pointlist.
	                              GeoPosition gp = GPFromString(line.substring(3));
	                              list.get(list.size()-1).pointlist.add(gp);
	                          }
	
	                          // Definiert den Mittelpunkt des Kreisbogens
	                          if (line.length() > 4)
	                          	  if (line.substring(0, 4).equals("V X="))
	                          		  arc_center = GPFromString(line.substring(4));	  
	                          
	                          // neuen Kreis in Listen eintragen
	                          if (line.substring(0,2).equals("DC"))
	                          {
	                              if (list.size() == 0)
	                                  throw new Exception("Airspace Class declaration missing.");
	                              
	                              // DC sets a full circle from the current arc_center and the
	                              // radius text. If no V X= line was seen, the sentinel
	                              // (1000,1000) becomes the centre and only an error is logged.
	                              if (arc_center.getLatitude() == 1000)
	                            	  JLogger.log.error("V X=n is missing for airspace: "+list.get(list.size()-1).Name);
	                              
	                              list.get(list.size()-1).center = arc_center;
	                              list.get(list.size()-1).radius = Double.valueOf(line.substring(3));                            
	                          }

	                          // neuer Kreisbogen beginnt mit Vektor
	                          if (line.length() > 4)
	                          	  if (line.substring(0, 4).equals("V D="))
	                          	  {
	                                  if (list.size() == 0)
	                                      throw new Exception("Airspace Class declaration missing.");
	                                  
	                                  // The arc is appended ahead of its DB or DA line. Only a '-'
	                                  // at index 4 sets uhrzeigersinn to false; any other
	                                  // character leaves the JAirspaceArc default.
	                                  list.get(list.size()-1).arclist.add(new JAirspaceArc());
	                                  kreisbogenangelegt = true; 
	                                  if (line.substring(4, 5).equals("-"))
	                                	  list.get(list.size()-1).arclist.get(list.get(list.size()-1).arclist.size()-1).uhrzeigersinn=false;           
	                          	  }
	                          
	                          // neuer Kreisbogen mit DB
	                          if (line.substring(0,2).equals("DB"))
	                          {
	                              if (list.size() == 0)
	                                  throw new Exception("Airspace Class declaration missing.");
	                              
	                              if (kreisbogenangelegt == false) list.get(list.size()-1).arclist.add(new JAirspaceArc());
	                              
	                              // DB expects two positions separated by a comma. Without a
	                              // comma, substring(3, -1) throws and the line is skipped.
	                              GeoPosition gp = GPFromString(line.substring(3,line.indexOf(',') ));
	                              GeoPosition gp1 = GPFromString(line.substring(line.indexOf(',')+1 ));
	                              
	                              if (arc_center.getLatitude() == 1000)
	                            	  JLogger.log.error("V X=n is missing for airspace: "+list.get(list.size()-1).Name);

	                              // kreisbogen holds the centre, first endpoint and second
	                              // endpoint in slots 0, 1 and 2. Setting center to null undoes
	                              // any earlier DC for this airspace. The (1000,1000) sentinel is
	                              // appended to pointlist at the arc's place in the point order.
	                              list.get(list.size()-1).arclist.get(list.get(list.size()-1).arclist.size()-1).kreisbogen[0] = arc_center;                        	  
	                              list.get(list.size()-1).center = null; 
	                              list.get(list.size()-1).arclist.get(list.get(list.size()-1).arclist.size()-1).kreisbogen[1] = gp;
	                              list.get(list.size()-1).arclist.get(list.get(list.size()-1).arclist.size()-1).kreisbogen[2] = gp1;
	                              list.get(list.size()-1).pointlist.add(new GeoPosition(1000,1000));                      
	                              
	                              kreisbogenangelegt = false;
	                          }
	                          
	                          // neuer Kreisbogen mit DA
	                          if (line.substring(0,2).equals("DA"))
	                          {
	                              if (list.size() == 0)
	                                  throw new Exception("Airspace Class declaration missing.");
	                              
	                              if (kreisbogenangelegt == false) list.get(list.size()-1).arclist.add(new JAirspaceArc());
	                              
	                              // DA expects radius, start angle and end angle separated by
	                              // commas. For example, "DA 2,270,90" gives radius 2 with angles
	                              // 270 and 90. The endpoints are computed from arc_center by
	                              // JAirspace.CalcGeoPosition rather than read from the file.
	                              double radius = Double.valueOf(line.substring(3,line.indexOf(',') ));  
	                              list.get(list.size()-1).arclist.get(list.get(list.size()-1).arclist.size()-1).radius = radius;
	                              
	                              String dummy = line.substring(line.indexOf(',')+1 );
	                              double winkel1 = Double.valueOf(dummy.substring(0, dummy.indexOf(',')));
	                              double winkel2 = Double.valueOf(dummy.substring(dummy.indexOf(',')+1));
	                              
	                              list.get(list.size()-1).arclist.get(list.get(list.size()-1).arclist.size()-1).angle_start = winkel1;
	                              list.get(list.size()-1).arclist.get(list.get(list.size()-1).arclist.size()-1).angle_end = winkel2;
	                              
	                              if (arc_center.getLatitude() == 1000)
	                            	  JLogger.log.error("V X=n is missing for airspace: "+list.get(list.size()-1).Name);

	                              GeoPosition mitte = arc_center;
	                              list.get(list.size()-1).center = null;
	                              
	                              GeoPosition gp = JAirspace.CalcGeoPosition(mitte, winkel1, radius);
	                              GeoPosition gp1 = JAirspace.CalcGeoPosition(mitte, winkel2, radius);
	                              
	                              list.get(list.size()-1).arclist.get(list.get(list.size()-1).arclist.size()-1).kreisbogen[0] = mitte;
	                              list.get(list.size()-1).arclist.get(list.get(list.size()-1).arclist.size()-1).kreisbogen[1] = gp;
	                              list.get(list.size()-1).arclist.get(list.get(list.size()-1).arclist.size()-1).kreisbogen[2] = gp1;
	                              list.get(list.size()-1).pointlist.add(new GeoPosition(1000,1000));     
	                              
	                              kreisbogenangelegt = false;
	                          }                          
                    	  }
                    	  }
                    	  catch (Exception e)
                    	  {
                    		  // fehlerhafte Zeile überspringen, der Rest der Datei wird gelesen
                    		  JLogger.log.error("### Error in reading AirSpace line: "+line+" "+e);
                    	  }
                      }
                  }
              } finally  {in.close();}
            } finally {ins1.close();}
          } finally {ins.close();}
          
          // This pass covers the whole list, including airspaces from earlier files. Only entries
          // whose drawcenter is null run CalcDrawValues, and each entry that is kept runs
          // Create_Polyline.
          for (int i=0;i<list.size();i++) 
          {
        	  if (list.get(i).drawcenter==null)
        	  {
        		  int result = list.get(i).CalcDrawValues();              
        		  // A result of -1 removes the airspace. i is stepped back so the element that
        		  // shifted into slot i is checked next: removing index 3 makes the old index 4
        		  // the next one visited.
        		  if (result == -1)
              	  {
              		  JLogger.log.info("Remove empty Airspace: "+list.get(i).Name+" "+list.get(i).AirspaceClass+" "+list.get(i).Floor+" "+list.get(i).Ceiling);
              		  list.remove(i);
              		  if (i >= 0) i--;
              		  continue;
              	  }
        	  } 	
        	  list.get(i).Create_Polyline();
              
          }
          JLogger.log.info("  -> "+list.size()+" Airspace(s) loaded");
        }
        catch(Exception e)
        {
          // Failures outside the per-line handler end here, such as opening or reading the file or
          // the drawing pass. The last entry of list is then removed, whichever file it came from.
          JLogger.log.error("### Exception in JAirspaceArray.Import "+e);
          JLogger.log.error("### "+line);
          if (list.size() > 0)
          {
        	  JLogger.log.error("### "+list.get(list.size()-1).Name);
        	  list.remove(list.size()-1);
          }
        }    
    }
}
