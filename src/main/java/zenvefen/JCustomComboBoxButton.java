package zenvefen;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.action.ActionType;
import bibliothek.gui.dock.action.DockAction;
import bibliothek.gui.dock.action.view.ActionViewConverter;
import bibliothek.gui.dock.action.view.ViewGenerator;
import bibliothek.gui.dock.action.view.ViewTarget;
import bibliothek.gui.dock.common.action.CAction;
import bibliothek.gui.dock.common.action.core.CommonDockAction;
import bibliothek.gui.dock.themes.basic.action.BasicTitleViewItem;
import bibliothek.gui.dock.title.DockTitle;

import java.awt.Color;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Shows one shared editable combo box in a dock title through the custom action type CUSTOM_TYPE.
 * createView dispatches on that type, so viewgenerator must be registered for it before the action
 * is displayed.
 */
public class JCustomComboBoxButton {

	/**
	 * The view generator
	 */
	public CustomViewGenerator viewgenerator = new CustomViewGenerator();

	/**
	 * The action shown in the title
	 */
	public CCustomAction ccustomaction = new CCustomAction();

	/**
	 * The editable combo box shown as the title item
	 */
	public JComboBox box = new JComboBox();
	
	JCustomComboBoxButton() {
		// Editable, so the user can type values that are not in the list.
		box.setEditable(true);
	}
	
	/**
	 * A title item that shows the combo box
	 */
	public class CustomButton implements BasicTitleViewItem< JComponent >{
		
		/** general target of this class */
		private CustomAction action;

		/**
		 * Creates a new button
		 * @param action the action for which this button is used
		 */
		public CustomButton( CustomAction action ){
			this.action = action;
		}
		
		public void setOrientation( DockTitle.Orientation orientation ){
			// ignore	
		}
		
		public void bind(){
			// ignore
		}

		@Override
		public JComponent getItem(){
			// Every button returns the same box. A Swing component has one parent, so showing the
			// action in several titles moves the box to the last one added.
			return box ;
		}
		
		public void unbind(){
			// ignore
		}
		
		/**
		 * Gets the action for which this button is used
		 * @return the action
		 */
		public DockAction getAction(){
			return action;
		}
		
		public void setBackground( Color background ){
		}
		
		public void setForeground( Color foreground ){
		}
	}
	
	/**
	 * Factory to create {@link CustomButton}s
	 *
	 */
	public class CustomViewGenerator implements ViewGenerator< CustomAction, BasicTitleViewItem< JComponent > > {
		/**
		 * Holds only the most recently created button; earlier ones are overwritten.
		 */
		CustomButton button=null;
		
		public BasicTitleViewItem< JComponent > create( ActionViewConverter converter, CustomAction action, Dockable element ){
			button = new CustomButton(action);
			return button;
		}
	}
	
	/**
	 * Id for the {@link CustomAction}s.
	 */
	public static final ActionType< CustomAction> CUSTOM_TYPE = new ActionType<CustomAction>("custom");
	
	/**
	 * Common wrapper around a {@link CustomAction}.
	 */
	public class CCustomAction extends CAction{
		private CustomAction customaction;
		
		/**
		 * Creates a new action
		 */
		public CCustomAction(){
			// The wrapped action needs this wrapper as its owner, so it is created after super and
			// handed over with init.
			super( null );
			customaction = new CustomAction( this );
			init( customaction );
		}
	}
	
	public class CustomAction implements DockAction, CommonDockAction{
		/** the owner of this action */
		private CCustomAction wrapper;
		
		/**
		 * Creates a new action
		 * @param wrapper the owner of this action
		 */
		public CustomAction( CCustomAction wrapper ){
			this.wrapper = wrapper;
		}
		
		public void bind( Dockable element ){
			// does nothing
		}

		public < V > V createView( ViewTarget< V > target, ActionViewConverter converter, Dockable element ){
			return converter.createView( CUSTOM_TYPE, this, target, element );
		}

		/**
		 * Returns false: triggering is not handled by this action.
		 */
		public boolean trigger( Dockable element ){
			// does nothing
			return false;
		}

		public void unbind( Dockable element ){
			// does nothing
		}
		
		/**
		 * Gets the owner of this action
		 * @return the owner
		 */
		public CAction getAction(){
			return wrapper;
		}
	}

}
