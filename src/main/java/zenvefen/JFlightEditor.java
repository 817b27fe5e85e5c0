/*
 * Dockable "Editor" view with an icon that holds one closeable JFlightEditorPanel; both the
 * constructor and ReDraw refresh the panel through SetData.
 */
package zenvefen;

import javax.swing.Icon;

public class JFlightEditor extends JCustomSingleDockableWithAddButton{




            public JFlightEditorPanel panel;

	public JFlightEditor()
    {

        super("editor");
        Icon icon = JCommon.GetImageIcon("/resource/flightlist.gif");
        this.setTitleIcon(icon);
        this.setTitleText("Editor");
        panel = new JFlightEditorPanel();
        this.add(panel);
        this.setCloseable(true);
        panel.SetData();
    }

    
    public void ReDraw()
    {
    	panel.SetData();
    }
}
