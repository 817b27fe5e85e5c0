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
 * Same shared-combo-box title item as JCustomComboBoxButton, but under its own type id "custom1".
 * This lets both generators be registered with the converter side by side.
 */
public class JCustomComboBoxButton2 {

	/**
	 * The view generator
	 */
	public CustomViewGenerator2 viewgenerator = new CustomViewGenerator2();

	/**
	 * The action shown in the title
	 */
	public CCustomAction2 ccustomaction = new CCustomAction2();

	/**
	 * The editable combo box shown as the title item
	 */
	public JComboBox box = new JComboBox();
	
	JCustomComboBoxButton2() {
		box.setEditable(true);
	}
	
	/**
	 * A title item that shows the combo box
	 */
	public class CustomButton2 implements BasicTitleViewItem< JComponent >{
		private CustomAction2 action;

		/**
		 * Creates a new button
		 * @param action the action for which this button is used
		 */
		public CustomButton2( CustomAction2 action ){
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
			// The same box is returned for every button. Showing the action in several titles
			// moves it to the last one added.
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
	 * Factory to create {@link CustomButton2}s
	 *
	 */
	public class CustomViewGenerator2 implements ViewGenerator< CustomAction2, BasicTitleViewItem< JComponent > > {
		/**
		 * Holds only the most recently created button.
		 */
		CustomButton2 button=null;
		
		public BasicTitleViewItem< JComponent > create( ActionViewConverter converter, CustomAction2 action, Dockable element ){
			button = new CustomButton2(action);
			return button;
		}
	}
	
	/**
	 * Id for the {@link CustomAction2}s.
	 */
	public static final ActionType< CustomAction2> CUSTOM_TYPE1 = new ActionType<CustomAction2>("custom1");
	
	/**
	 * Common wrapper around a {@link CustomAction2}.
	 */
	public class CCustomAction2 extends CAction{
		private CustomAction2 customaction;
		
		/**
		 * Creates a new action
		 */
		public CCustomAction2(){
			// The wrapped action needs this wrapper as its owner, so it is created after super and
			// passed in with init.
			super( null );
			customaction = new CustomAction2( this );
			init( customaction );
		}
	}
	
	public class CustomAction2 implements DockAction, CommonDockAction{
		/** the owner of this action */
		private CCustomAction2 wrapper;
		
		/**
		 * Creates a new action
		 * @param wrapper the owner of this action
		 */
		public CustomAction2( CCustomAction2 wrapper ){
			this.wrapper = wrapper;
		}
		
		public void bind( Dockable element ){
			// does nothing
		}

		public < V > V createView( ViewTarget< V > target, ActionViewConverter converter, Dockable element ){
			// CUSTOM_TYPE1 must match the type viewgenerator is registered under, or no view is
			// created.
			return converter.createView( CUSTOM_TYPE1, this, target, element );
		}

		/**
		 * Returns false: triggering is not handled.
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
