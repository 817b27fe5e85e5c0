/*
 * Lists the PDF layout files found in Main.SavePath as preview images and lets the user pick one
 * in a modal dialog. For each file ending in .pdf.xml, the constructor appends the file name to
 * filenames and a captioned icon to the list model in the same step, so a list index maps straight
 * to a file name. Choose shows the panel and returns the picked file name without its path, or
 * null.
 */
package zenvefen.pdf;

import zenvefen.JCustomImageAndTextCellRenderer;
import zenvefen.JLocale;
import zenvefen.JLogger;
import zenvefen.Main;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class JPDFChooseLayoutDialog {
	private JPanel mainPanel = new JPanel();
	JList list = null;
	/**
	 * Kept index-aligned with the list model by the constructor loop; Choose relies on this.
	 */
	List<String> filenames = new ArrayList<String>();
	
	public JPDFChooseLayoutDialog() {	

		DefaultListModel listModel = new DefaultListModel<ImageIcon>();
			
		String pfad = Main.SavePath;
		JLogger.log.info("Looking for PDF layout files (*.pdf.xml) in: " + pfad);
		File dir = new File(pfad);
		File[] files = dir.listFiles(); 
		
		// listFiles returns null when the path is not a readable directory, and the list is then
		// left empty.
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (!files[i].isDirectory() && files[i].getAbsolutePath().toLowerCase().endsWith(".pdf.xml")) {
					JLogger.log.info("Found: '" + files[i].getName()+"'");    						
					// The preview sits beside the layout with the final .xml replaced, so
					// "route.pdf.xml" looks for "route.pdf.jpg".
					String bildname = files[i].getAbsolutePath().replaceAll("\\.xml$", ".jpg");
					BufferedImage img = null;
					try {
						img = ImageIO.read(new File(bildname));
					}
					catch (IOException e) {
						JLogger.log.error("### Could not find layout image: '" + bildname);   						
						try {
							img = ImageIO.read(Main.class.getResource("/resource/unknown.gif"));
						} catch (IOException ex) {
							JLogger.log.error("### Missing unknown.gif in ressource :" + ex);   												
						}
					}			
					ImageIcon image = new ImageIcon(img);
				    JPDFExport pdfexport = new JPDFExport();
					pdfexport.ReadXMLLayout(files[i].getName());
					// The caption is the file name without ".pdf.xml" plus the parsed page and
					// orientation: "route.pdf.xml" with page P and orientation O shows "route
					// (P,O)".
					image.setDescription(files[i].getName().replace(".pdf.xml","") + " (" + pdfexport.layout.page + "," + pdfexport.layout.page_orientation + ")");
					filenames.add(files[i].getName());
					listModel.addElement(image);					
				}
			}
		}
		
		list = new JList(listModel); 	
		JCustomImageAndTextCellRenderer List_renderer = new JCustomImageAndTextCellRenderer();		
		List_renderer.border = true;
		List_renderer.setHorizontalAlignment(JLabel.CENTER);		
		list.setCellRenderer(List_renderer);
		
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Preselecting the first entry lets OK return a file without a click.
		if (filenames.size() > 0) list.setSelectedIndex(0);

		JScrollPane listScroller = new JScrollPane(list);
	    listScroller.setPreferredSize(new Dimension(350, 400));
	    mainPanel.add(listScroller);	
	}
	
	public String Choose() {
		int result = JOptionPane.showConfirmDialog(null, mainPanel,
				JLocale.International.getString("ChoosePDFLayout"),
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);		
		if (result == JOptionPane.OK_OPTION) {
			// Cancel, closing the dialog, or an empty list all lead to null.
			if (list != null && list.getSelectedIndex() >= 0 && list.getSelectedIndex() < filenames.size()) {
				return filenames.get(list.getSelectedIndex());
			}
		} 
		return null;
	}		
}
