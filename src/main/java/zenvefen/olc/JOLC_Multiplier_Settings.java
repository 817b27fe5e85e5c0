/*
 * Builds a settings panel with three rows, each holding an icon, an editable text field and a
 * bracketed label, placed on a GridBagLayout through addComponent. The fields start from
 * Main.olc_multiplier indices 0 to 2, in row order. Nothing here parses edited text back into that
 * array. getComponent hands the finished panel to a caller to embed.
 */
package zenvefen.olc;

import zenvefen.JCommon;
import zenvefen.Main;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JOLC_Multiplier_Settings
{
    private JPanel mainPanel = new JPanel();

    public JTextField tf_turnpoints = new JTextField();
    public JTextField tf_triangle = new JTextField();
    public JTextField tf_fai = new JTextField();
	
	public JOLC_Multiplier_Settings()
	{
		GridBagLayout gbl = new GridBagLayout();
		mainPanel.setLayout(gbl);	
	
	    tf_turnpoints.setText("1.50");

	    addComponent(mainPanel, gbl, new JLabel(JCommon.GetImageIcon("/resource/icon_turnpoints.gif")), 0, 1, 1, 1,
	    	    0, 0, 0, 10);
	    addComponent(mainPanel, gbl, tf_turnpoints, 1, 1, 1, 1,
	    	    0, 0, 0, 0);	    
	    // Column 2 holds nothing, so it takes no width and the label sits right after the field.
	    addComponent(mainPanel, gbl, new JLabel("(1.50)"), 3, 1, 1, 1,
	    	    0, 0, 10, 0);	    

	    addComponent(mainPanel, gbl, new JLabel(JCommon.GetImageIcon("/resource/icon_triangle_free.gif")), 0, 2, 1, 1,
	    	    0, 0, 0, 10);
	    addComponent(mainPanel, gbl, tf_triangle, 1, 2, 1, 1,
	    	    0, 0, 0, 0);	    
	    addComponent(mainPanel, gbl, new JLabel("(1.75)"), 3, 2, 1, 1,
	    	    0, 0, 10, 0);	    

	    addComponent(mainPanel, gbl, new JLabel(JCommon.GetImageIcon("/resource/icon_triangle_fai.gif")), 0, 3, 1, 1,
	    	    0, 0, 0, 10);
	    addComponent(mainPanel, gbl, tf_fai, 1, 3, 1, 1,
	    	    0, 0, 0, 0);	    
	    addComponent(mainPanel, gbl, new JLabel("(2.00)"), 3, 3, 1, 1,
	    	    0, 0, 10, 0);	    

	    tf_turnpoints.setText("" + Main.olc_multiplier[0]);	    
	    tf_triangle.setText("" + Main.olc_multiplier[1]);	    
	    tf_fai.setText("" + Main.olc_multiplier[2]);	    
	}

	public JComponent getComponent()
	{
		return mainPanel;
	}
	
	/**
	 * Each cell fills its area and gets 1 pixel of inset above and below, with the given left and
	 * right insets. The callers above use these to put 10 pixels between icon and field and
	 * between field and label. Every call passes zero weights, so the grid keeps its preferred
	 * size and does not stretch with the panel.
	 */
	void addComponent(Container cont, 
            GridBagLayout gbl, 
            Component c, 
            int x, int y, 
            int width, int height, 
            double weightx, double weighty,
            int left,int right)
{
  GridBagConstraints gbc = new GridBagConstraints();
  gbc.fill = GridBagConstraints.BOTH;
  gbc.gridx = x; gbc.gridy = y;
  gbc.gridwidth = width; gbc.gridheight = height;
  gbc.weightx = weightx; gbc.weighty = weighty;
  gbc.insets = new Insets(1, left, 1, right); 
  gbl.setConstraints(c, gbc);
  cont.add(c);
} 	
}
