package com.rennovio.framework.ui.component.type;

import com.rennovio.domain.core.Data;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.util.security.CryptoHome;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JPasswordField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;

/**
 * Displays a DataType as a password and stores the entry encrypted.
 *
 *
 */
public class EncryptedDataTypePasswordField extends JPasswordField implements
		DataTypeComponent {
	private static final Logger log = Logger.getLogger(EncryptedDataTypePasswordField.class);

	/**
	 * The DataType.
	 */
	private DataType dataType = null;

	/**
	 * Flag. To determine if we're adding a new data type or if the data type
	 * already exists.
	 */
	public boolean addingNewDataType = false;

	/**
	 * Constructor.
	 */
	public EncryptedDataTypePasswordField() {
		super();

		// dataType must be set before the field first loses focus, or this throws
		// NullPointerException.
		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent fe) {
				Data domainData = (Data) dataType.getDomainObject();

				String clearTextEntry = new String(getPassword());

				// only encrypt/set if there is text entered
				if (clearTextEntry.length() > 0) {

					try {
						// An empty entry leaves the stored string unchanged; a failed encryption
						// sets it to nil instead of keeping the old value.
						String epn = CryptoHome.encryptAndEncode(clearTextEntry);
						domainData.getString().setString(epn);
					}
					catch (Exception ecrypt) {
						log.error(ecrypt);
						domainData.getString().setNil(true);
					}
				}

			}
		});
	} //EncryptedDataTypePasswordField()

	/**
	 * @see com.rennovio.framework.ui.component.type.DataTypeComponent#setDataType(com.rennovio.framework.type.DataType).
	 */
	public void setDataType(DataType dataType, boolean enabled, boolean enAttrTypePerm) {
		// The flag is true only for the duration of this assignment.
		addingNewDataType = true;
		this.dataType = dataType;
		addingNewDataType = false;
	} //setDataType()

	/**
	 * @see com.rennovio.framework.ui.component.type.DataTypeComponent#getDataType().
	 */
	public DataType getDataType() {
		return dataType;
	} //getDataType()

	/**
	 * @see javax.swing.text.JTextComponent#createDefaultModel().
	 */
	protected Document createDefaultModel() {
		// JTextComponent's constructor calls this, so the document exists before dataType is
		// assigned.
		return new ValidKeyDocument();
	}

	/**
	 * A Document that only accepts changes the DataType accepts.
	 */
	private class ValidKeyDocument extends PlainDocument {

		/**
		 * The constructor.
		 */
		ValidKeyDocument(){
		}

		/**
		 * @see javax.swing.text.PlainDocument#insertString(int, String, AttributeSet).
		 */
		public void insertString(int offset, String s, AttributeSet a)
				throws BadLocationException {
			// The whole candidate text is built so that dataType can accept or reject the insert;
			// it is committed only if setData returns true.
			StringBuffer sb = new StringBuffer( getText(0, getLength()));
			// Add the new string to the text buffer
			sb.insert( offset, s );
			//Allow the DataType object to validate the new text
			try {
				// With no dataType set, the resulting NullPointerException is caught and turned
				// into a BadLocationException, so the input is rejected.
				if ( dataType.setData(sb.toString()) ){
					super.insertString(offset, s, a);
				}

			}
			catch ( Exception e ) {
				// Throw the exception so the document will return false.
				throw new BadLocationException( sb.toString(), 0 );
			}
		}


		/**
		 * @see javax.swing.text.AbstractDocument#remove(int, int).
		 */
		public void remove( int offset, int length ) throws BadLocationException {
			//If we're adding a new data type then do not have the DataType
			//determine what text is valid.
			if ( addingNewDataType ) {
				// While the flag is set, removals skip the dataType check.
				super.remove( offset, length );
				return;
			}

			// Unlike insertString, an exception from setData here is not caught and reaches the
			// caller unchanged.
			StringBuffer sb = new StringBuffer( getText(0, getLength()));

			sb.delete(offset, offset+length);

			if ( dataType.setData(sb.toString()) ){
				super.remove( offset, length );
			}
		} //remove()
	} //inner class

	/**
	 * @see com.rennovio.framework.ui.component.type.DataTypeComponent#refresh()
	 */
	public void refresh() {
		//none
	} //refresh()

	/**
	 * Returns a new EncryptedDataTypePasswordField.
	 * @return a new EncryptedDataTypePasswordField.
	 */
	public Object clone(){
		return new EncryptedDataTypePasswordField();
	} //clone()
} //class
