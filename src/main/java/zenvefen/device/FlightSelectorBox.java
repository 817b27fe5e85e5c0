/*
 * Shows a modal table with one row per JFlight, giving its number, date, start time, duration and
 * a checkbox, and records the ticks in Download for the caller to read after the constructor
 * returns. Cancel or closing the window clears every tick, while the Download button keeps them.
 */
package zenvefen.device;

import zenvefen.JFlight;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class FlightSelectorBox extends JDialog implements ActionListener
{
    private JTable table;
    
    Object[] columnNames = { "Nr", "Datum", "Zeit", "Dauer", "Download" };
    /**
     * Parallel to flightlist: Download[i] is the tick for row i, and each starts as false.
     */
    public Boolean[] Download = null;
    
    public FlightSelectorBox (final ArrayList<JFlight> flightlist)
    {
    	Download = new Boolean[flightlist.size()];
    	for (int i=0;i<flightlist.size();i++) Download[i] = false;
    	
    
    	TableModel myTableModel = new AbstractTableModel() 
    	{
    			 public String getColumnName(int col) 
    			 {
    			        return columnNames[col].toString();
    			 }
    			 public int getRowCount() { return flightlist.size();}
    			 public int getColumnCount() { return columnNames.length; }
    			 public Object getValueAt(int row, int col) 
    			 {
    			        switch(col)
    			        {
    			        case 0 : return row+1;
    			        case 1 : return flightlist.get(row).date.Get().toString();
    			        case 2 : return flightlist.get(row).startTime.Get().toString();
    			        case 3 : return flightlist.get(row).duration.Get().toString();
    			        
    			        // Column 4 shows the tick. Row numbers start at 1 and are for display
    			        // only.
    			        default : return Download[row];
    			        }
    			}
    			public boolean isCellEditable(int row, int col)
    			{ 
    			    if (col == 4) return true; 
    			    	else return false;
    			}
    			
    			public void setValueAt(Object value, int row, int col) 
    			{
    				if (col == 4)
    				{
    					// The checkbox editor supplies a Boolean. Firing the update repaints the
    					// cell.
    					Download[row] = (Boolean)value;
    					fireTableCellUpdated(row, col);
    				}
    			}	
    		};
    			
    		
    	table = new JTable(myTableModel) 
    {

        private static final long serialVersionUID = 1L;

        @SuppressWarnings("rawtypes")
		public Class getColumnClass(int column) 
        {
            switch(column)
            {
            case 0 : return Integer.class;
            case 1 : return String.class;
            case 2 : return String.class;
            case 3 : return String.class;
            
            // Declaring column 4 as Boolean makes JTable render and edit it as a checkbox.
            default : return Boolean.class;
            }
        }
    };


    table.setPreferredScrollableViewportSize(table.getPreferredSize());

    JScrollPane scrollPane = new JScrollPane(table);
    add(scrollPane,BorderLayout.CENTER);  	    	
    
    JPanel buttonleiste = new JPanel();
	buttonleiste.setLayout(new FlowLayout());
    
    JButton button = new JButton("Cancel");
    button.addActionListener(this);
    JButton button1 = new JButton("Download");
    button1.addActionListener(this);    
    buttonleiste.add(button);
    buttonleiste.add(button1);
    
    add(buttonleiste, BorderLayout.PAGE_END);

    setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    // Schließen des Fensters wie Cancel: nichts herunterladen
    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) { for (int i=0;i<Download.length;i++) Download[i]=false; }
    });
    // The dialog is modal and setVisible comes last, so the constructor blocks until the dialog is
    // hidden and the caller then sees the final ticks.
    this.setModal(true);
    pack();
	setLocationRelativeTo(null);
    setVisible(true);

    }

	
	public void actionPerformed(ActionEvent e) {
	
		// A JButton's action command defaults to its text. The Download button falls through and
		// only hides the dialog, keeping the ticks.
		if ("Cancel".equals(e.getActionCommand())) {
        	
        	for (int i=0;i<Download.length;i++) Download[i]=false;
    	}
		
		setVisible(false);
	}
	
}
