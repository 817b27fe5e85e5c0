/*
 * Holds the user's default flight attributes (country, sites, pilot, glider, GPS, competition
 * data, start type and UTC offset) and stores them as XML in DefaultValues.xml under Main.SavePath
 * using the Simple XML Persister. It also lets the user edit them in a modal dialog.
 * ReadDefaultValues builds a fresh instance from the file. The dialog fills its combo boxes from
 * the flight list, preselects the current field values, and on Save copies the edited values back
 * into the fields and writes the file. SetDefaultValues then copies the stored values onto a
 * JFlight. Only the @Element fields are persisted; the Swing widgets and flightnumber are not.
 */
package zenvefen;

import de.schlichtherle.truezip.file.TFileInputStream;
import de.schlichtherle.truezip.file.TFileOutputStream;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.text.MaskFormatter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class JDefaultValues implements ActionListener
{
	/**
	 * These widgets exist only after JDefaultValuesDialog has built them, and actionPerformed
	 * reads them, so the dialog must be built before any button event is handled.
	 */
	JDialog dialog;
	JComboBox jComboBox_Country;
	JComboBox jComboBox_site;
	JComboBox jComboBox_site2;
	JComboBox jComboBox_LandingSite;
	JComboBox jComboBox_starttype;
	JComboBox jComboBox_pilot;
	JComboBox jComboBox_glidertype;
	JComboBox jComboBox_gliderid;
	JComboBox jComboBox_gps;
	JComboBox jComboBox_compID;
	JComboBox jComboBox_CompClass;
	JFormattedTextField jTextField_UTC;
	JButton cbutton;

	JButton button;
	public int flightnumber;

	/**
	 * Every persisted element is optional, so a file lacking an element leaves the initializer
	 * value of that field in place after reading.
	 */
	@Element(name="country",required=false)
	public String country = "";
	@Element(name="pilotName",required=false)
	public String pilotname = "";
	@Element(name="GPSID",required=false)
	public String manufacturerGps = "";
	@Element(name="gliderTyp",required=false)
	public String gliderTyp = "";
	@Element(name="gliderID",required=false)
	public String gliderID = "";
	@Element(name="compID",required=false)
	public String competitionID = "";
	@Element(name="compClass",required=false)
	public String competitionClass = "";
	/**
	 * Index into Main.icon_start as chosen in the start type combo; the dialog passes it to
	 * setSelectedIndex, so it must lie within that array's range.
	 */
	@Element(name="startType",required=false)
	public int starttype = 0;
	@Element(name="site",required=false)
	public String site = "";
	@Element(name="site2",required=false)
	public String startplatz = "";
	@Element(name="landingsite",required=false)
	public String landingsite = "";
	/**
	 * Sign plus hours and minutes, matching the dialog's input mask, e.g. "+02:00";
	 * SetDefaultValues appends the seconds before parsing.
	 */
	@Element(name="utc_correction",required=false)
	public String utc_corr = "+00:00";


	public JDefaultValues()
	{
	}

	/**
	 * Returns a new instance rather than filling this one, so the caller must use the result. If
	 * the file is missing or unreadable, the exception is logged and an instance holding only the
	 * field initializers is returned, so a first start without a file still yields usable
	 * defaults.
	 */
	public JDefaultValues ReadDefaultValues()
	{			


		JDefaultValues target = new JDefaultValues();
		TFileInputStream in=null;


		Serializer serializer = new Persister();
		JLogger.log.info("Load Defaultvalues: "+Main.SavePath+"/DefaultValues.xml");
		try 
		{
			in = new TFileInputStream(Main.SavePath+"/DefaultValues.xml");
			try
			{
				// Non-strict read: XML elements without a matching field are skipped instead of
				// failing the whole load.
				target = serializer.read(JDefaultValues.class,in,false);
			}

			finally
			{
				// Closing in finally releases the file even when parsing throws; the exception
				// still reaches the outer catch and is logged there.
				in.close();
			}
		}
		catch (Exception e) 
		{
			JLogger.log.error("### Exception in ReadDefaultValues: "+e);
		}		
		return target;
	}


	/**
	 * Overwrites DefaultValues.xml with the current field values. Unlike ReadDefaultValues, which
	 * only logs, a failure here is logged and also shown to the user in an error dialog.
	 */
	public void SaveDefaultValues() 
	{
		try
		{
			Serializer serializer = new Persister();		
			TFileOutputStream out = new TFileOutputStream(Main.SavePath+"/DefaultValues.xml");

			try 
			{
				serializer.write(this,out);
			} 
			finally 
			{

				// Closed in finally so the file is released even when writing throws.
				out.close();
			}
		}
		catch (Exception e) 
		{
			JLogger.log.error("### Exception in SaveDefaultValues: "+e);
			JOptionPane.showMessageDialog(null, ""+e, JLocale.International.getString("Error"), JOptionPane.ERROR_MESSAGE);
		}		


	}



	/**
	 * Builds and shows the modal editor. Because the dialog is modal, setVisible at the end blocks
	 * until actionPerformed disposes it or the window is closed. Each row puts a label in column 0
	 * and an input in column 1, and c.gridy is advanced once per row.
	 */
	public void JDefaultValuesDialog()
	{
		dialog = new JDialog(Main.frame,JLocale.International.getString("DefaultValues"),true);

		dialog.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// Labels sit right-aligned against their inputs; inputs override fill with HORIZONTAL so
		// they stretch across column 1.
		c.anchor = GridBagConstraints.LINE_END;


		// The left column keeps a 15px outer margin on the left and the right column on the right;
		// the first row replaces both with versions that add a 15px top margin.
		Insets insets_l = new Insets(1,15,1,0);
		Insets insets_r = new Insets(1,0,1,15);

		c.gridy = 0;
		JLabel jLabel_Country = new JLabel(JLocale.International.getString("Country.text"));
		c.insets = new Insets(15,15,1,0);
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		dialog.add(jLabel_Country,c);
		jComboBox_Country = new JCustomLeftComboBox();
		jComboBox_Country.setEditable(true);
		// The list is filled before setSelectedItem so the stored value can match one of the
		// loaded entries. The combo is editable, so a new value can also be typed, and
		// autocompletion is enabled once the items are present.
		JFlightlist.flightlist.FillComboBoxCountry(jComboBox_Country);
		c.insets = new Insets(15,0,1,15);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dialog.add(jComboBox_Country,c);
		jComboBox_Country.setSelectedItem(country);
		JAutoCompletion.enable(jComboBox_Country);



		c.gridy++;
		JLabel jLabel_site = new JLabel(JLocale.International.getString("site.text"));
		c.insets = insets_l;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		dialog.add(jLabel_site,c);
		jComboBox_site = new JCustomLeftComboBox();
		jComboBox_site.setEditable(true);
		JFlightlist.flightlist.FillComboBoxSite(jComboBox_site);
		c.insets = insets_r;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dialog.add(jComboBox_site,c);
		jComboBox_site.setSelectedItem(site);
		JAutoCompletion.enable(jComboBox_site);

		c.gridy++;
		JLabel jLabel_site2 = new JLabel(JLocale.International.getString("site2.text"));
		c.insets = insets_l;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		dialog.add(jLabel_site2,c);
		jComboBox_site2= new JCustomLeftComboBox();
		jComboBox_site2.setEditable(true);
		JFlightlist.flightlist.FillComboBoxSite2(jComboBox_site2,"");
		c.insets = insets_r;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dialog.add(jComboBox_site2,c);
		jComboBox_site2.setSelectedItem(startplatz);
		JAutoCompletion.enable(jComboBox_site2);

		c.gridy++;

        JLabel jLabel_StartType = new JLabel(JLocale.International.getString("StartType.text"));
        c.insets = insets_l;
        c.gridx = 0;
        c.fill = GridBagConstraints.NONE;
        dialog.add(jLabel_StartType,c);
        // Start type is not editable; it shows the entries of Main.icon_start through the image
        // renderer and is selected by index, and that index is what gets stored.
        jComboBox_starttype= new JCustomLeftComboBox();
        JCustomImageAndTextCellRenderer renderer = new JCustomImageAndTextCellRenderer();
        jComboBox_starttype.setRenderer(renderer);
       for (int i=0; i<Main.icon_start.length; i++) {
    	   jComboBox_starttype.addItem(Main.icon_start[i]);          

        }
        c.insets = insets_r;
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        dialog.add(jComboBox_starttype,c);
        jComboBox_starttype.setSelectedIndex(starttype);

		c.gridy++;
		JLabel jLabel_LandingSite = new JLabel(JLocale.International.getString("LandingSite.text"));
		c.insets = insets_l;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		dialog.add(jLabel_LandingSite,c);
		jComboBox_LandingSite= new JCustomLeftComboBox();
		jComboBox_LandingSite.setEditable(true);
		JFlightlist.flightlist.FillComboBoxLandingSite(jComboBox_LandingSite,"");
		c.insets = insets_r;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dialog.add(jComboBox_LandingSite,c);
		jComboBox_LandingSite.setSelectedItem(landingsite);
		JAutoCompletion.enable(jComboBox_LandingSite);


		c.gridy++;
		JLabel jLabel_name = new JLabel(JLocale.International.getString("name.text"));
		c.insets = insets_l;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		dialog.add(jLabel_name,c);
		jComboBox_pilot= new JCustomLeftComboBox();
		jComboBox_pilot.setEditable(true);
		JFlightlist.flightlist.FillComboBoxPilot(jComboBox_pilot);
		c.insets = insets_r;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dialog.add(jComboBox_pilot,c);
		jComboBox_pilot.setSelectedItem(pilotname);
		JAutoCompletion.enable(jComboBox_pilot);



		c.gridy++;
		JLabel jLabel_glidertyp = new JLabel(JLocale.International.getString("glidertyp.text"));
		c.insets = insets_l;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		dialog.add(jLabel_glidertyp,c);
		jComboBox_glidertype= new JCustomLeftComboBox();
		jComboBox_glidertype.setEditable(true);
		JFlightlist.flightlist.FillComboBoxGliderType(jComboBox_glidertype);
		c.insets = insets_r;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dialog.add(jComboBox_glidertype,c);
		jComboBox_glidertype.setSelectedItem(gliderTyp);
		JAutoCompletion.enable(jComboBox_glidertype);

				

		c.gridy++;
		JLabel jLabel_gliderid = new JLabel(JLocale.International.getString("gliderid.text"));
		c.insets = insets_l;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		dialog.add(jLabel_gliderid,c);
		jComboBox_gliderid= new JCustomLeftComboBox();
		jComboBox_gliderid.setEditable(true);
		JFlightlist.flightlist.FillComboBoxGliderID(jComboBox_gliderid);
		c.insets = insets_r;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dialog.add(jComboBox_gliderid,c);
		jComboBox_gliderid.setSelectedItem(gliderID);
		JAutoCompletion.enable(jComboBox_gliderid);


		c.gridy++;
		JLabel jLabel_gps = new JLabel(JLocale.International.getString("gps.text"));
		c.insets = insets_l;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		dialog.add(jLabel_gps,c);
		jComboBox_gps= new JCustomLeftComboBox();
		jComboBox_gps.setEditable(true);
		JFlightlist.flightlist.FillComboBoxGPS(jComboBox_gps);
		c.insets = insets_r;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dialog.add(jComboBox_gps,c);
		jComboBox_gps.setSelectedItem(manufacturerGps);
		JAutoCompletion.enable(jComboBox_gps);


		c.gridy++;
		JLabel jLabel_compID = new JLabel(JLocale.International.getString("compID.text"));
		c.insets = insets_l;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		dialog.add(jLabel_compID,c);
		jComboBox_compID= new JCustomLeftComboBox();
		jComboBox_compID.setEditable(true);
		JFlightlist.flightlist.FillComboBoxCompID(jComboBox_compID);
		c.insets = insets_r;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dialog.add(jComboBox_compID,c);
		jComboBox_compID.setSelectedItem(competitionID);
		JAutoCompletion.enable(jComboBox_compID);



		c.gridy++;
		JLabel jLabel_CompClass = new JLabel(JLocale.International.getString("CompClass.text"));
		c.insets = insets_l;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		dialog.add(jLabel_CompClass,c);
		jComboBox_CompClass= new JCustomLeftComboBox();
		jComboBox_CompClass.setEditable(true);
		JFlightlist.flightlist.FillComboBoxCompClass(jComboBox_CompClass);
		c.insets = insets_r;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dialog.add(jComboBox_CompClass,c);
		jComboBox_CompClass.setSelectedItem(competitionClass);
		JAutoCompletion.enable(jComboBox_CompClass);


		c.gridy++;
		JLabel jLabel_UTC = new JLabel(JLocale.International.getString("UTC.text"));
		c.insets = insets_l;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		dialog.add(jLabel_UTC,c);
		MaskFormatter mf;
		try
		{
			// First position accepts any character allowed by setValidCharacters (a digit or
			// sign), followed by two digits, a colon and two digits, e.g. "+01:00" or "-05:30";
			// setAllowsInvalid(false) rejects keystrokes that do not fit.
			mf = new MaskFormatter("*##:##");
			mf.setValidCharacters("0123456789+-");
			mf.setAllowsInvalid(false);
			jTextField_UTC = new JFormattedTextField(mf);
		}
		catch (ParseException ex)
		{
			JLogger.log.warn("Wrong Default UTC Format");
		}


		jTextField_UTC.setEditable(true);

		jTextField_UTC.setValue(utc_corr);

		c.insets = insets_r;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dialog.add(jTextField_UTC,c);

		c.gridy++;
		// Button row: Cancel under the labels, Save under the inputs, with a 15px margin on every
		// side.
		c.insets = new Insets(15,15,15,15);
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		cbutton = new JButton(JLocale.International.getString("Cancel"));
		cbutton.addActionListener(this);
		dialog.add(cbutton,c);

		c.insets = new Insets(15,15,15,15);
		c.gridx = 1;
		c.fill = GridBagConstraints.NONE;
		button = new JButton(JLocale.International.getString("Save"));
		button.addActionListener(this);
		dialog.add(button,c);

		// pack sizes the dialog to its rows before it is centred on the main frame; setVisible
		// comes last because it blocks until the modal dialog closes.
		dialog.pack();
		dialog.setResizable(false);
		dialog.setLocationRelativeTo(Main.frame);
		dialog.setVisible(true);

	}	


	/**
	 * Handles both buttons. The dialog is closed first either way, and only the button whose
	 * action command matches the localized "Save" text (its label) copies the inputs back and
	 * writes the file; Cancel leaves every field unchanged.
	 */
	public void actionPerformed(ActionEvent e) 
	{

		dialog.dispose();
		if(e.getActionCommand()==JLocale.International.getString("Save"))
		{	
			JLogger.log.info("Save Defaultvalues");
			country =(String) jComboBox_Country.getSelectedItem();
			site = (String) jComboBox_site.getSelectedItem();
			landingsite = (String) jComboBox_LandingSite.getSelectedItem();
			startplatz = (String) jComboBox_site2.getSelectedItem();
			pilotname = (String) jComboBox_pilot.getSelectedItem();
			gliderTyp =(String) jComboBox_glidertype.getSelectedItem();
			gliderID = (String) jComboBox_gliderid.getSelectedItem();
			manufacturerGps = (String) jComboBox_gps.getSelectedItem();
			competitionID = (String) jComboBox_compID.getSelectedItem();
			competitionClass = (String) jComboBox_CompClass.getSelectedItem();
			// The start type is stored as the selected index, not as the selected item.
			starttype = jComboBox_starttype.getSelectedIndex();
			// getText returns the text as shown in the mask, e.g. "-03:00".
			utc_corr = jTextField_UTC.getText();
			SaveDefaultValues();	
		}
	}

	/**
	 * Copies the defaults into a flight: some values go through SetOriginal on the flight's
	 * members, while the rest are assigned directly.
	 */
	public void SetDefaultValues(JFlight flight)
	{
		flight.pilot.SetOriginal(pilotname);
		flight.country = country;
		flight.gliderTyp.SetOriginal(gliderTyp);
		flight.gliderID.SetOriginal(gliderID);
		flight.competitionClass.SetOriginal(competitionClass);
		flight.competitionID.SetOriginal(competitionID);
		flight.manufacturerGps.SetOriginal(manufacturerGps);
		flight.starttype = starttype;
		flight.site.SetOriginal(site);
		flight.startplatz = startplatz;
		flight.landingsite = landingsite;
		// Appending ":00" gives SetTime its "[+-]hh:mm:ss" form. The sign applies to every part,
		// so "-02:30" becomes "-02:30:00" and yields hour -2, minute -30, second 0.
		flight.UTCCorrection.SetTime(utc_corr+":00"); 
	}
}
