package com.rennovio.framework.ui.component.type;

import com.rennovio.domain.type.DateDataType;
import com.rennovio.domain.type.StructDataType;
import com.rennovio.domain.type.TimeDataType;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.ui.component.BaseComponentFactorySingleton;
import com.rennovio.metasys.ui.component.DateEntity;
import com.rennovio.metasys.ui.component.DateEntityConstants;
import com.rennovio.metasys.ui.component.EntryDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Displays and allows for entry of a date and time pattern.
 *
 *
 */
public class DateTimePatternTypeField extends JPanel implements
		DataTypeComponent {

	/**
	 * The Text Field containing the date and time.
	 */
	protected JTextField textField = null;

	/**
	 * The button that launches the dialog for entering the date and time.
	 */
	protected JButton browseBtn = BaseComponentFactorySingleton.instance()
			.createJciButton("ButtonTextField.dots");

	/**
	 * The Constructor.
	 */
	public DateTimePatternTypeField() {
		// initComponents must run first, because textField stays null until createTextField is
		// called there.
		initComponents();

		setButtonAction(new AbstractAction(
				LangStringResources.getString("ButtonTextField.dots")) {

			public void actionPerformed(ActionEvent e) {
				launchEnterDateTimePatternDialog();
			}

		});

		// Any change, insert or removal of the text triggers validateDateTime.
		textField.getDocument().addDocumentListener(new DocumentListener() {

			public void changedUpdate(DocumentEvent e) {
				validateDateTime();

			}

			public void removeUpdate(DocumentEvent e) {
				validateDateTime();
			}

			public void insertUpdate(DocumentEvent e) {
				validateDateTime();
			}
		});

		// The field is read-only, so its text changes only through setDataType or the entry
		// dialog.
		textField.setEditable(false);

	}
	/**
	 * Sets the action to be performed when the button is pressed.
	 * @param action the action to be performed when the button is pressed.
	 */
	protected void setButtonAction(AbstractAction action) {
		browseBtn.setAction(action);
	}

	/**
	 * Initializes this field for display.
	 */
	private void initComponents() {
		setLayout(new BorderLayout());
		// createTextField is called from the constructor, so an override runs before the
		// subclass's own field initializers.
		textField = createTextField();
		textField.setBorder(null);
		browseBtn.setMargin(new Insets(0, 0, 0, 0));

		// Both parts are 18 high, so the panel prefers about 110 by 18 plus its one-pixel border.
		textField.setPreferredSize(new Dimension(90, 18));
		browseBtn.setPreferredSize(new Dimension(20, 18));

		setBorder(new LineBorder(Color.lightGray));

		// This verifier always returns true, so focus is never held in the field.
		textField.setInputVerifier(new InputVerifier() {


			public boolean verify(JComponent input) {
				return true;
			}

		});


		add(textField, BorderLayout.CENTER);
		add(browseBtn, BorderLayout.EAST);


	}

	/**
	 * Creates, configures and returns an instance of <code>JTextField</code>
	 * that is to be inserted to the left of the button in the
	 * <code>JPanel</code> that comprises this field.
	 *
	 * @return an instance of JTextField that is to be inserted to the left
	 * of the button in the JPanel that comprises this field.
	 */
	protected JTextField createTextField() {
		JTextField jtextField = new JTextField();
		jtextField.setName("BrowseDataTypeField");
		return jtextField;
	}


	/**
	 * Launches the enter DateTimePatternType dialog so the user can enter a DateTimePatternType.
	 */
	private void launchEnterDateTimePatternDialog(){

		EntryDialog mbDialog = new EntryDialog(JOptionPane.getRootFrame(), "Enter DateTime", false, null, 12, DateEntityConstants.DATE_TIME_PATTERN_TYPE);
		mbDialog.setBounds(0, 0, 530, 360);
		mbDialog.setLocationRelativeTo(this);
		DateEntity entity = new DateEntity("datetime");

		mbDialog.setEditMode(true);
		// dateDT and timeDT are set only by setDataType with a StructDataType, so opening the
		// dialog before that throws NullPointerException.
		entity.setStartDate(dateDT.getDomainData().getDate().getDate());
		entity.setStartTime(timeDT.getDomainData().getTime().getTime());

		mbDialog.setDateEntity(entity); //set the entity on the dialog
		mbDialog.setVisible(true);

		//if the save button was pressed, apply the entered date and time
		if(mbDialog.entitySaved()){
			DateEntity dt = mbDialog.getEntityFromDialog();
			String date = dt.getStartDate();
			String time = dt.getStartTime();
			String dateTime = date + " " + time;
			// The date and time members are updated before the text is read back, so getData on
			// the struct reflects the new values.
			dateDT.setData(dt.getStartDate());
			timeDT.setData(dt.getStartTime());
			textField.setText(datetimeDataType.getData());

		}
	}

	//==========================================================================
	//   INTERFACE METHODS FROM DataTypeComponent
	//==========================================================================
	/**
	 * @see com.rennovio.framework.ui.component.type.DataTypeComponent#getDataType().
	 */
	public DataType getDataType(){
		return null;
	} //getDataType()

	private StructDataType datetimeDataType; //DateTime data type
	private TimeDataType timeDT; //Time data type
	private DateDataType dateDT; //Date data type
	private final int bacNetProtocolRevisionForDevice = 12;
	/**
	 * Sets the date and time data type shown by this field.
	 *
	 * @param dataType  the dataType that the date and time will be filled in from.
	 * @param enabled    the flag that determines whether the data type is in edit mode.
	 */
	public void setDataType(DataType dataType, boolean enabled, boolean enaAttrTypePerm){
		//check if data passed is a StructDataType
		if(dataType instanceof StructDataType){
			// Data types that are not a StructDataType are ignored and leave the previous type,
			// text and mode in place.
			datetimeDataType = (StructDataType)dataType; //set the dataType
			datetimeDataType.setIsComponentInEditMode(enabled); //set the mode of the data type based on the dialog mode
			// The struct's members at these ids must be a TimeDataType and a DateDataType, or the
			// casts throw ClassCastException.
			timeDT = (TimeDataType)datetimeDataType.getDataType(StructDataType.TIME_STRUCT_ID);
			dateDT = (DateDataType)datetimeDataType.getDataType(StructDataType.DATE_STRUCT_ID);
			textField.setText(datetimeDataType.getData()); //set the text of the text field
		} //if
	} //setDataType()

	/**
	 * @see com.rennovio.framework.ui.component.type.DataTypeComponent#refresh().
	 */
	public void refresh(){
	} //refresh()
	/**
	 * Based on the validity and modified status of the calendar and time this
	 * method highlights the DateTime data type as valid, unmodified or modified
	 */
	protected void validateDateTime()
	{
		// Invalid takes precedence over modified, and modified over unmodified; with no data type
		// set, the unmodified colours are used.
		if ((datetimeDataType != null) && !(dateDT.isValid() && timeDT.isValid()))
		{
			this.setBackground(UIManager.getColor("JCI.invalidBackground"));
			this.setBorder(new LineBorder(UIManager.getColor("JCI.invalidBackground")));
		}
		else if ((datetimeDataType != null) && (dateDT.isModified() || timeDT.isModified()))
		{
			this.setBackground(UIManager.getColor("JCI.modifiedBackground"));
			this.setBorder(new LineBorder(UIManager.getColor("JCI.modifiedBackground")));
		}
		else
		{
			this.setBackground(UIManager.getColor("JCI.unmodifiedBackground"));
			this.setBorder(new LineBorder(UIManager.getColor("JCI.unmodifiedBackground")));
		}
	}


} //class
