/*
 * Shows one photo scaled to fit the panel, loading it in the background and drawing small status
 * icons at the lower right. GetPictureThread puts the wait icon into the shared ImageIcon bild and
 * starts an ImageRetriever. When that worker finishes, it copies the loaded image and its
 * description into bild and repaints. The retriever field marks the latest request, so the results
 * of earlier, slower loads are thrown away. SetImageIcon chooses which overlays to draw, or blanks
 * the picture and drops any pending load.
 */
package zenvefen;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

// Panel to show photos

public class JPhotoPanel extends JPanel {
		  
		  /**
		   * A 1x1 transparent image used to blank bild; its height of 1 still passes the check in
		   * paintComponent.
		   */
		  private ImageIcon noimage = new ImageIcon(new BufferedImage(1,1,BufferedImage.TYPE_4BYTE_ABGR));
		  public ImageIcon bild;
		  private ImageIcon icon_gps;
		  private ImageIcon icon_timedate;
		  private ImageIcon icon_link;
		  private ImageIcon icon_no;		  
		  private boolean show_icon_gps;
		  private boolean show_icon_timedate;
		  private boolean show_icon_timegps;
		  private boolean show_icon_link;
		  private ImageRetriever retriever; // das zuletzt gewählte Foto; nur dieses wird gezeigt
		  
		  public void GetPictureThread(JFlight flug, int number)
		  {
			  // bild is changed in place, so anything holding this icon sees the wait image at
			  // once.
			  bild.setImage((Main.icon_wait).getImage());
			  bild.setDescription("");
			  retriever = new ImageRetriever(flug, number, bild, this);
			  retriever.execute();
		  }
		  
		  public class ImageRetriever extends SwingWorker<ImageIcon,Void>    // <Hintergrundaufgabe, progress monitoring variable>
		  {
			  private JFlight flug;
			  private int number;
			  private ImageIcon returnimage;
			  private JPhotoPanel panel;
			  
			  public ImageRetriever(JFlight flug, int number, ImageIcon returnimage, JPhotoPanel panel)
			  {
				  this.flug=flug;
				  this.number=number;
				  this.returnimage=returnimage;
				  this.panel=panel;
			  }
			  
		  	@Override  
			  protected ImageIcon doInBackground() throws Exception
			  {  
		  		// Runs off the event dispatch thread, as doInBackground does in a SwingWorker.
		  		return (JFlightDataContainer.GetPicture(flug,number,true));
			   }
		  	
		  	
		  	@Override
		  	protected void done()
		  	{
		  		if (panel.retriever != this) return; // inzwischen ein anderes Foto gewählt
		  		try {
		  			// done runs on the event dispatch thread, so bild can be updated here. get()
		  			// rethrows any exception from doInBackground; it is logged and the wait image
		  			// stays in place.
		  			returnimage.setImage(get().getImage());
		  			returnimage.setDescription(get().getDescription());
		  		}  catch (Exception e) { JLogger.log.error("### Error in loading image: "+number+" for flightnumber: "+flug.flightnumber); }
		  		panel.repaint();
		  	}
		  }
		  
		  public void SetImageIcon(Boolean icon, boolean gps, boolean timedate, boolean timegps, boolean link)
		  {
			  if (icon==false)
			  {
				  bild.setImage(noimage.getImage());
				  // Clearing the retriever makes any load still running ignore its result in done.
				  retriever = null;
				  show_icon_gps = false;
				  show_icon_timedate = false;
				  show_icon_timegps = false;
				  show_icon_link= false;
			  }
			  else // image available
			  {
				  show_icon_gps = gps; // image recorded with Air2ME GPS
				  show_icon_timedate = timedate; // image recorded with wrong Date/Time of capturing
				  show_icon_timegps = timegps; // image recorded with no RTC running
				  show_icon_link = link; // link to other file			  
			  }
		  }
		  
		  JPhotoPanel() { 
			  super();			  
			  
			  bild = new ImageIcon();
			  icon_gps = JCommon.GetImageIcon("/resource/gps.gif");
			  icon_timedate = JCommon.GetImageIcon("/resource/timedate.gif");
			  icon_link = JCommon.GetImageIcon("/resource/link.gif");
			  icon_no = JCommon.GetImageIcon("/resource/no.gif");
		
			  show_icon_gps = false;
			  show_icon_timedate = false;
			  show_icon_timegps = false;
			  show_icon_link=false;
		  }
		 
		  
		  @Override
		  public void paintComponent(Graphics g) {
		    super.paintComponent(g); // leave this to Swing
		    
		    // An ImageIcon without an image reports a height of -1, so nothing is drawn until an
		    // image is set.
		    if ( bild.getIconHeight() > 0)
		    {
		    	if (!this.isShowing()) return; 
		    
		    Rectangle rect = this.getBounds();
		    int zielwidth=bild.getIconWidth();
		    int zielheight=bild.getIconHeight();
		    
		    // Screen angepasst
			
		    if ((zielwidth != 16) && (zielheight != 16))
		    {
		    // If the panel is relatively taller than the image, the image fills the width;
		    // otherwise it fills the height. For example, a 400x300 panel (ratio 0.75) and an
		    // 800x400 image (ratio 0.5) give 400x200, drawn 50 pixels from the top.
		    if ((1.0*rect.height/(1.0*rect.width)) > (1.0*bild.getImage().getHeight(null))/(1.0*bild.getImage().getWidth(null)))
		    	{
		    		zielwidth = rect.width;
		    		zielheight = (int) Math.round(rect.width / (1.0*bild.getImage().getWidth(null)) * bild.getImage().getHeight(null));
		    	}
		    	else {zielwidth = (int) Math.round(rect.height / (1.0*bild.getImage().getHeight(null)) * bild.getImage().getWidth(null));
		    		  zielheight = rect.height;
		    	}
		    }
		    // Scales into an off-screen buffer first, then draws that buffer centred in the panel.
		    BufferedImage bffImg=new BufferedImage(zielwidth,zielheight,BufferedImage.TYPE_4BYTE_ABGR);
			Graphics offg=bffImg.createGraphics();
			
			offg.drawImage(bild.getImage(),0,0,zielwidth,zielheight,null);
			g.drawImage(bffImg,(rect.width-zielwidth)/2,(rect.height-zielheight)/2,zielwidth,zielheight, this);
			// Icon for file time stamp wrong
		    if (show_icon_timedate) g.drawImage(icon_timedate.getImage(), rect.width-16-9, rect.height-16-5, this);			    
		    // Icon for capturing time from GPS logger instead off internal or camera RTC
		    if (show_icon_timegps) g.drawImage(icon_gps.getImage(), rect.width-10-9, rect.height-22-5, this);
		    // Icon for using air2me GPS
		    if (show_icon_gps) g.drawImage(icon_gps.getImage(), rect.width-32-9, rect.height-16-5, this);
		    // Icon for Link to original File because no exif block found
		    if (show_icon_link) g.drawImage(icon_link.getImage(), rect.width-48-9, rect.height-16-5, this);
		    // No image found
		    if ("brokenlink".equals(bild.getDescription())) g.drawImage(icon_no.getImage(), rect.width-48-9, rect.height-16-5, this);
		    }
		  }
		}
