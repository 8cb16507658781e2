/*
 * Edits a list-valued data type inside a table cell: a DataTypeCollectionTable shows the entries
 * and a small button opens a ListOfModificationPane for the selected table row. Navigation tree
 * nodes can also be dropped onto the field. acceptDrag checks them against edit mode, the list
 * limit and the allowed or restricted class ids. drop appends them to the domain value list
 * according to the list's element type and marks the list modified. Both drag methods read
 * curListOf and cast it to ListOfDataType, so setDataType must run before any drag reaches this
 * field.
 */
package com.rennovio.framework.ui.component.type;

import com.rennovio.domain.core.ClassItem;
import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.ValueList;
import com.rennovio.domain.type.ListOfDataType;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.domain.util.NMToken;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.ListOfInterface;
import com.rennovio.framework.ui.component.DropComponent;
import com.rennovio.framework.ui.component.gov.DataTypeCellEditor;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.util.DataTypeUtilities;
import com.rennovio.framework.util.InterfaceUtil;
import com.rennovio.metasys.ui.component.ClassIdConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.apache.log4j.Logger;

/**
 * Displays and allows for editting ListOfDataType objects.
 *
 *
 */
public class ListOfDataTypeField extends JPanel implements DataTypeComponent, CellEditorComponent, DropComponent {
	/** Used to perform logging for this class. */
	private static final Logger logger = Logger.getLogger( ListOfDataTypeField.class );

	/** The modify button for this field. */
	private JButton modifyButton = new JButton();

	/** The DataTypeCollectionTable contained in this field. */
	private DataTypeCollectionTable table;

	/** The current ListOfDataType. */
	private ListOfInterface curListOf;

	/** The current cell editor. */
	private DataTypeCellEditor curCellEditor;

	/**
	 * The constructor.
	 *
	 * @param n a Name Prop flag
	 */
	public ListOfDataTypeField( boolean n ) {
		table = new DataTypeCollectionTable( n );
		init();
	} //ListOfDataTypeField()

	/**
	 * Forwards the colour to the table; the null check covers the call JPanel's constructor makes
	 * before the table is assigned.
	 */
	public void setBackground(Color color) {
	    super.setBackground(color);
	    if(table != null)
	    table.setBackground(color);
	  }

	/**
	 * @see com.rennovio.framework.ui.component.type.DataTypeComponent#getDataType().
	 */
	public DataType getDataType() {
		return curListOf;
	} //getDataType()

	/**
	 * @see com.rennovio.framework.ui.component.type.DataTypeComponent#setDataType(com.rennovio.framework.type.DataType).
	 */
	public void setDataType( DataType dt, boolean enabled, boolean enAttrTypePerm ) {
		this.curListOf = ( ListOfInterface )dt;
		table.setDataType( dt, enabled, enAttrTypePerm );
		// The modify button shows only when the utility judges the type writable or configurable
		// for these flags; the table is shown either way.
		modifyButton.setVisible( DataTypeUtilities.isWritableOrConfigurable( enabled, enAttrTypePerm, dt ) );
	} //setDataType()

	/**
	 * Passes the enabled state on to the table and button, which a plain JPanel would not do.
	 */
	public void setEnabled( boolean b ) {
		super.setEnabled( b );
		table.setEnabled( b );
		modifyButton.setEnabled( b );
	} //setEnabled()

	/**
	 * @see com.rennovio.framework.ui.component.type.CellEditorComponent#setCellEditor(com.rennovio.framework.ui.component.gov.DataTypeCellEditor).
	 */
	public void setCellEditor( DataTypeCellEditor dtce ) {
		this.curCellEditor = dtce;

		table.setCellEditor( dtce );
	} //setCellEditor()

	/**
	 * Called when the modify button is pressed. Launches the ListOfModificationPane
	 * so the user can modify the list.
	 *
	 * @param e the ActionEvent.
	 */
	private void modifyButton_actionPerformed( ActionEvent e ) {
		// Assumes this field sits directly inside a JTable as a cell editor; any other parent
		// throws ClassCastException. The selected row tells the pane which table row is being
		// edited.
		JTable parent = ( JTable )getParent();
		int tableRow = parent.getSelectedRow();

		ListOfModificationPane modPan = new ListOfModificationPane( curListOf, curCellEditor, tableRow );

		InterfaceUtil.centerWindow( modPan, JOptionPane.getRootFrame() );

		modPan.setVisible( true );

		// Editing is stopped after the pane is shown; curCellEditor must have been set through
		// setCellEditor, or this throws NullPointerException.
		curCellEditor.stopCellEditing();
	} //modifyButton_actionPerformed()

	/**
	 * Initialize this component for display.
	 */
	private void init() {
		setLayout( new BorderLayout() );
		add( table, BorderLayout.CENTER );
		// configure the modifyButton
		modifyButton.setText( LangStringResources.getString( "ButtonTextField.dots" ) );
		modifyButton.addActionListener( new ActionListener() {

            @Override
			public void actionPerformed( ActionEvent e ) {
				modifyButton_actionPerformed( e );
			}

		} );

		modifyButton.setPreferredSize( new Dimension( 16, 16 ) );
		add( modifyButton, BorderLayout.EAST );

	} //init

	@Override
	public void refresh() {

	}

	/**
	 * @see com.rennovio.framework.ui.component.DropComponent#acceptDrag(java.awt.dnd.DropTargetDragEvent).
	 */
	@Override
	public int acceptDrag( DropTargetDragEvent dropEvent ) {
		// Drags are refused while the table is not in edit mode, or when the transfer does not
		// carry navigation tree nodes.
		if ( !table.isEditMode() ) {
			return DnDConstants.ACTION_NONE;
		}

		if ( !dropEvent.getTransferable().isDataFlavorSupported( new DataFlavor( NavNode[].class, "NavTreePaths" ) ) ) {
			return DnDConstants.ACTION_NONE;
		}

		// If the transfer data cannot be read, the empty array remains, so the later checks see no
		// nodes and the drag is accepted.
		NavNode[] navNodes = new NavNode[0];
		try {
			navNodes = ( NavNode[] )dropEvent.getTransferable().getTransferData( new DataFlavor( NavNode[].class, "NavTreePaths" ) );
		}
		catch ( UnsupportedFlavorException | IOException e ) {
			logger.error( "Failed to exract drop transferable", e );
		}

		// Example: a limit of 5 with 4 entries and 2 dragged nodes gives 6 > 5, so the drag is
		// refused; a null limit means no cap.
		if ( curListOf.getLimit() != null && ( curListOf.getDataTypes().length + navNodes.length ) > curListOf.getLimit().intValue() ) {
			return DnDConstants.ACTION_NONE;
		}

		// The list's element type decides which class check applies; only object-reference lists
		// consult the allowed class ids.
		NMToken type = NMToken.getType( ( ( ListOfDataType )curListOf ).getDomainData().getUniqueProp().getListofProp().getType() );
		if ( type == NMToken.OBJREF ) {
			ClassItem[] validClasses = ( ( ListOfDataType )curListOf ).getDomainData().getUniqueProp().getListofProp().getUniqueProp().getObjrefProp().getClassItem();
			List<Integer> validClassIds = new ArrayList<>();
			for ( ClassItem item : validClasses ) {
				validClassIds.add( item.getId() );
			}

			// If there are no specific classes that are valid then accept anything
			// except for those classes marked as restricted.
			if ( validClassIds.size() <= 0 ) {
				for ( NavNode navNode : navNodes ) {
					if ( ClassIdConstants.RESTRICTED_CLASSIDS.contains( navNode.getClassId() ) ) {
						return DnDConstants.ACTION_NONE;
					}
				}
			}
			else {
				// With a class list present, every dragged node must match one of its ids; a
				// single mismatch refuses the whole drag.
				for ( NavNode navNode : navNodes ) {
					if ( !validClassIds.contains( navNode.getClassId() ) ) {
						return DnDConstants.ACTION_NONE;
					}
				}
			}

			return DnDConstants.ACTION_LINK;
		}
		else {
			// For lists that do not hold object references, only the restricted class check
			// applies.
			for ( NavNode navNode : navNodes ) {
				if ( ClassIdConstants.RESTRICTED_CLASSIDS.contains( navNode.getClassId() ) ) {
					return DnDConstants.ACTION_NONE;
				}
			}
		}

		return DnDConstants.ACTION_LINK;
	}

	@Override
	public void drop( DropTargetDropEvent evt ) throws UnsupportedFlavorException, IOException, InvalidPropertyException {
		// There is no fallback here, so a failure to read the transfer propagates as one of the
		// declared exceptions.
		NavNode[] navNodes = ( NavNode[] )evt.getTransferable().getTransferData( new DataFlavor( NavNode[].class, "NavTreePaths" ) );

		NMToken type = NMToken.getType( ( ( ListOfDataType )curListOf ).getDomainData().getUniqueProp().getListofProp().getType() );
		// vl is passed through each addElement call, which returns the value list to continue
		// with; that list is written back at the end.
		Data data = ( ( ListOfDataType )curListOf ).getDomainData();
		ValueList vl = data.getListof();
		if ( type == NMToken.OBJREF ) {
			ClassItem[] validClasses = ( ( ListOfDataType )curListOf ).getDomainData().getUniqueProp().getListofProp().getUniqueProp().getObjrefProp().getClassItem();
			List<Integer> validClassIds = new ArrayList<>();
			for ( ClassItem item : validClasses ) {
				validClassIds.add( item.getId() );
			}

			// Only nodes whose class id is listed are added; with an empty class list any node
			// whose class is not restricted is added.
			for ( NavNode navNode : navNodes ) {
				if ( validClassIds.contains( navNode.getClassId() )
						|| ( validClassIds.isEmpty() && !ClassIdConstants.RESTRICTED_CLASSIDS.contains( navNode.getClassId() ) ) ) {
					vl = DomainObjectUtilities.addElement( vl, type, new String[] { navNode.getReference(), navNode.getName() } );
				}
			}
		}

		if ( type == NMToken.ATTRREF ) {
			for ( NavNode navNode : navNodes ) {
				// Attribute references store the node reference, the name and a fixed third value
				// of 85; drop applies no class filter for this type, so only acceptDrag checks
				// restricted classes.
				vl = DomainObjectUtilities.addElement( vl, type, new String[] { navNode.getReference(), navNode.getName(), Integer.valueOf( 85 ).toString() } );
			}
		}

		if ( type == NMToken.STRING ) {
			for ( NavNode navNode : navNodes ) {
				// String lists store only the node name.
				vl = DomainObjectUtilities.addElement( vl, type, new String[] { navNode.getName() } );
			}
		}

		// Stores the grown list back, reloads the data type from the domain data with its property
		// map, and flags it modified. For element types other than the three handled, nothing is
		// appended, but these steps still run.
		data.setListof( vl );
		( ( ListOfDataType )curListOf ).setDomainObject( data, curListOf.getPropMap() );
		curListOf.setModified( true );
	}

} //class
