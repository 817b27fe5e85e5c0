package zenvefen;

import bibliothek.extension.gui.dock.theme.eclipse.EclipseTabDockAction;
import bibliothek.extension.gui.dock.theme.eclipse.EclipseTabDockActionLocation;
import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.action.CAction;
import bibliothek.gui.dock.common.action.CButton;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.common.intern.DefaultCommonDockable;
import bibliothek.gui.dock.station.stack.action.TabDockAction;

/**
 * A {@link DefaultSingleCDockable} with a close button 
 * and a button that adds a new view.
 */
public class JCustomSingleDockableWithAddButton extends DefaultSingleCDockable {
    /**
     * Tab button that asks {@link Main} to add a new view 
     * for the {@link CDockable} it belongs to.
     */
    @TabDockAction
    @EclipseTabDockAction( normal = EclipseTabDockActionLocation.HIDDEN )
    private static class AddWindowTabAction extends CButton {
    	/**
    	 * The dockable whose tab shows this button, passed on to Main.AddView.
    	 */
    	CDockable source=null;
        public AddWindowTabAction( CDockable source ){
            super( "Add", JCommon.GetImageIcon("/resource/add.gif") );
            this.source = source;
        }

        protected void action(){
        	JLogger.log.info("AddWindowTab");
            Main.AddView(0, null, true, source);
        }
    }
    
    public JCustomSingleDockableWithAddButton(String name) {
    	// name serves as both the unique id and the title, and no extra actions are added.
    	super( name, name, new CAction[0] );
	}
	
    
	@Override
    protected DefaultCommonDockable createCommonDockable() {
        // we create a source of DockActions. This source provides only one
        // action, the button that adds a new view
        DefaultDockActionSource rightSource = new DefaultDockActionSource(
        		// the hint keeps the action on the right of all others
                new LocationHint( LocationHint.ACTION_GUARD, LocationHint.RIGHT_OF_ALL ) );
        // intern() gives the DockAction form the source accepts. Passing this ties the button to
        // this dockable.
        rightSource.add( new AddWindowTabAction( this ).intern() );
        // getClose keeps the standard close action alongside the add button.
        return new DefaultCommonDockable( this, getClose(), rightSource );
    }

}
