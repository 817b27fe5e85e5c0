/*
 * Holds which external device is used and on which serial port. Simple XML stores these two
 * annotated fields in DeviceSettings.xml under Main.SavePath, and a modal dialog lets the user
 * change them. Saving from the dialog writes the file and calls AttachDevice, which sets device
 * from devicetype. The waypoint transfer methods then use that device and show a message dialog in
 * every case. ReadDeviceSettings returns a new instance instead of filling this one, so callers
 * must use its result.
 */
package zenvefen.device;

import zenvefen.JAutoCompletion;
import zenvefen.JCustomLeftComboBox;
import zenvefen.JLocale;
import zenvefen.JLogger;
import zenvefen.JWayPoint;
import zenvefen.Main;

import de.schlichtherle.truezip.file.TFileInputStream;
import de.schlichtherle.truezip.file.TFileOutputStream;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import jssc.SerialPortList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Configuration of all external devices (like Flymaster GPS, etc)
 * The annotated fields are serialized to DeviceSettings.xml
 *
 */
public class JDeviceSettings implements ActionListener
{
	/**
	 * AttachDevice compares devicetype with entries 0 and 1. The same strings fill the device-type
	 * combo, though the editable combo also accepts typed text.
	 */
	static final String[] devicelist = { "None", "Flymaster GPS" };
	
	/**
	 * Not serialized, and set only in AttachDevice, so it stays null until that runs.
	 */
	public JExternalDevice device = null;
	
	
	@Element(name="devicetype", required=false)	
	public String devicetype = "-";

	@Element(name="serialport", required=false)	
	public String serialport = "";
	
	/**
	 * Read all settings from "DeviceSettings.xml"
	 * @return the loaded settings, or default settings if reading fails
	 */
    public JDeviceSettings ReadDeviceSettings()
    {
        // Starts as a default instance (devicetype "-", serialport ""), which is returned when the
        // file is missing or cannot be parsed.
        JDeviceSettings target = new JDeviceSettings();
        TFileInputStream in = null;  
	    Serializer serializer = new Persister();	  
	    	    	
	    JLogger.log.info("Load Devicesettings: "+Main.SavePath+"/DeviceSettings.xml");
	    
	    try
	    {
		    in = new TFileInputStream(Main.SavePath+"/DeviceSettings.xml");
		    try
		    {	    
		    	// The false argument turns off strict mode, so file elements without a matching
		    	// field are ignored instead of failing the read.
		    	target = serializer.read(JDeviceSettings.class, in, false);		    
			}
			finally
			{
				in.close();	    
			}
	    } catch (Exception e) { JLogger.log.error("### Exception in ReadDeviceSettings: "+e);	}
    return target;
    }
        
    /**
     * Save all settings to "DeviceSettings.xml"
     */
    public void SaveDeviceSettings()
    {
	    JLogger.log.info("Save Devicesettings: "+Main.SavePath+"/DeviceSettings.xml");
	    
	    try 
	    {
	    	Serializer serializer = new Persister();
	    	TFileOutputStream out = new TFileOutputStream(Main.SavePath+"/DeviceSettings.xml");
	    	try
	    	{		      
	    		serializer.write(this, out);	    		
	    	} 
	        finally  {out.close();}
	    } catch (Exception e) { JLogger.log.error("### Exception in SaveDeviceSettings: "+e);
	    	// Unlike a failed read, a failed save is also shown to the user.
	    	JOptionPane.showMessageDialog(null, ""+e, JLocale.International.getString("Error"), JOptionPane.ERROR_MESSAGE); }
    }

    
	JDialog dialog;
	JComboBox jComboBox_DeviceType;
	JComboBox jComboBox_SerialPort;
	
	/**
	 * Create a JDialog-Frame to change configuration
	 */
	public void JDeviceSettingsDialog()
	{
		// The dialog is modal, so setVisible at the end blocks until actionPerformed disposes it.
		dialog = new JDialog(Main.frame, JLocale.International.getString("DeviceSettings"),true);
        dialog.setLayout(new GridBagLayout());     
          
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_END;
                
        Insets insets_l = new Insets(1,15,1,0);
        Insets insets_r = new Insets(1,0,1,15);

        c.gridy = 0;
        
    	{		
    		JLabel jLabel_DeviceType = new JLabel(JLocale.International.getString("DeviceType")+": ");
            c.insets = new Insets(15,15,1,0);
            c.gridx = 0;
            c.fill = GridBagConstraints.NONE;
            dialog.add(jLabel_DeviceType, c);  
		
    		jComboBox_DeviceType = new JCustomLeftComboBox();
    		jComboBox_DeviceType.setEditable(true);    		
    		for (int i=0;i<devicelist.length;i++) jComboBox_DeviceType.addItem(devicelist[i]);
    		
    		c.insets = new Insets(15,0,1,15);
    		c.gridx = 1;
    		c.fill = GridBagConstraints.HORIZONTAL;
    		dialog.add(jComboBox_DeviceType, c);
    		// The combo is editable, so a stored value missing from the list still shows as the
    		// selection.
    		jComboBox_DeviceType.setSelectedItem(devicetype);
    		JAutoCompletion.enable(jComboBox_DeviceType);
    	}
    	
    	c.gridy++;
    	{
    		JLabel jLabel_SerialPort = new JLabel(JLocale.International.getString("SerialPort")+": ");
    		c.insets = insets_l;
    		c.gridx = 0;
    		c.fill = GridBagConstraints.NONE;
    		dialog.add(jLabel_SerialPort, c);    	
    		
    		jComboBox_SerialPort = new JCustomLeftComboBox();
    		jComboBox_SerialPort.setEditable(true);
    		// Ports are listed as found when the dialog opens. A stored port that is not present
    		// now is still restored from serialport below, or can be typed in.
    		String[] portlist = SerialPortList.getPortNames();
    		String dummy="";
			for (int i = 0; i < portlist.length; i++) 
    		{	
    			jComboBox_SerialPort.addItem(portlist[i]);
    			dummy += portlist[i] +" ";
    		}
			JLogger.log.info("Available serial ports: "+dummy);
        	c.insets = insets_r;
			c.gridx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			dialog.add(jComboBox_SerialPort, c);
			jComboBox_SerialPort.setSelectedItem(serialport);
    		JAutoCompletion.enable(jComboBox_SerialPort);
    	}


        c.gridy++;
    	
        c.insets = new Insets(15,15,15,15);
        c.gridx = 0;
        c.fill = GridBagConstraints.NONE;
        JButton cbutton = new JButton(JLocale.International.getString("Cancel"));
        cbutton.addActionListener(this);
        dialog.add(cbutton, c); 
    	
        c.insets = new Insets(15,15,15,15);
        c.gridx = 1;
        c.fill = GridBagConstraints.NONE;
        JButton button = new JButton(JLocale.International.getString("Save"));
        button.addActionListener(this);
        dialog.add(button, c);        
       
        dialog.pack();
        dialog.setResizable(false);
        dialog.setLocationRelativeTo(Main.frame);
        dialog.setVisible(true);		
	}
	
	/**
	 * Connect to a device defined in the configuration
	 */
	public void AttachDevice()
	{
		// A devicetype matching neither entry, such as the default "-", leaves device unchanged.
		if (devicetype.equals(devicelist[0]))
		{
			device = null;
			JLogger.log.error("Attach external device: "+devicelist[0]);
		}
		
		if (devicetype.equals(devicelist[1]))
		{
			device = new JFlymaster(serialport);
			JLogger.log.error("Attach external device: "+devicelist[1]);
		}
	}
	
	/**
	 * Closes the dialog; on "Save" the chosen values are stored and the device is attached
	 * @param e				Callback ActionEvent
	 */
	public void actionPerformed(ActionEvent e) 
	{
		dialog.dispose();
		if (e.getActionCommand() == JLocale.International.getString("Save"))
		{
			// The fields are set before SaveDeviceSettings so the new values are written, and
			// before AttachDevice, which reads them.
			serialport = (String)jComboBox_SerialPort.getSelectedItem();		
			devicetype = (String)jComboBox_DeviceType.getSelectedItem();
			SaveDeviceSettings();
			
			AttachDevice();
		}
	}

	/**
	 * Loads all waypoints from the device and adds them to the waypoint table
	 */
	public void AddWPFromDevice()
	{
		// Without an attached device, nothing is read and an error message is shown.
		if (device != null)
		{
			ArrayList<JWayPoint> wpl = device.ReadWayPoints();
			
			Main.WayPointTable.Add(wpl);
			
			JOptionPane.showMessageDialog(
					null, 
					""+wpl.size()+" "+ JLocale.International.getString("WayPointsAdded"), 
					JLocale.International.getString("ImportWaypointDevice"),JOptionPane.INFORMATION_MESSAGE);	
		}
		else
			JOptionPane.showMessageDialog(
					null, 
					JLocale.International.getString("NoDeviceDefined"), 
					JLocale.International.getString("ImportWaypointDevice"),JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Send a list of waypoints to the external device
	 * @param wpl			waypoint list to be sent to the device
	 */
	public void SendWPToDevice(ArrayList<JWayPoint> wpl)
	{
		if (device != null)
		{
			device.SendWayPoints(wpl);
			
			// The count shown is the size of the list passed in, not a figure reported back by the
			// device.
			JOptionPane.showMessageDialog(
					null, 
					""+wpl.size()+" "+ JLocale.International.getString("WayPointsToDevice"), 
					JLocale.International.getString("ExportWaypointDevice"),JOptionPane.INFORMATION_MESSAGE);	
		}
		else
			JOptionPane.showMessageDialog(
					null, 
					JLocale.International.getString("NoDeviceDefined"), 
					JLocale.International.getString("ExportWaypointDevice"),JOptionPane.ERROR_MESSAGE);

	
	}
}
