/*
 * Keeps a text field and a list of strings in step, so that typing in the field completes to the
 * first entry of data that starts with the typed text, and picking a list item copies it into the
 * field. keyTyped handles ordinary characters, Enter and Backspace, keyPressed handles Delete, and
 * valueChanged reacts to list selection. The typing flag is state shared between the key paths and
 * valueChanged: it is raised around selection changes made here, so that valueChanged skips the
 * event those changes cause. Nothing happens unless the instance is added as a key listener on the
 * field and as a selection listener on the list.
 */
package lt.selmera.beans.fontchooser;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListTextFieldSelectionManager extends KeyAdapter implements ListSelectionListener {

	private JList list;
	private JTextField field;
	/**
	 * Searched in array order and case-sensitively; the first prefix match wins, so the order
	 * decides which completion appears.
	 */
	private String[] data;

	private boolean typing = false;

	public ListTextFieldSelectionManager(JList list, JTextField field, String[] data) {
		this.list = list;
		this.field = field;
		this.data = data;
	}

	public void keyTyped(KeyEvent e) {
		// Alt combinations, Tab and Escape are left to the field's default handling.
		if (e.isAltDown() || e.getKeyChar() == KeyEvent.VK_TAB || e.getKeyChar() == KeyEvent.VK_ESCAPE) {
			return;
		}
		if (e.getKeyChar() == KeyEvent.VK_ENTER) {
			applySelectedValue(e);
			return;
		} else if (e.getKeyChar() == KeyEvent.VK_BACK_SPACE) {
			handleBackspace(e);
			return;
		}

		int listElementIndex = -1;
		typing = true;

		boolean atEnd = false;
		String fieldText = field.getText();
		// With the caret at the end, or with text selected, the completed tail will be selected so
		// the next keystroke overwrites it.
		if (field.getCaretPosition() >= fieldText.length() || field.getSelectionStart() < field.getSelectionEnd()) {
			atEnd = true;
		}

		int p = 0; 
		// Everything from the selection start onward is dropped, even text past the selection end.
		// Example: "Arial" with "ial" selected, typing 'i' gives "Ari".
		if (field.getSelectionStart() < field.getSelectionEnd()) {
			p = Math.min(field.getSelectionStart(), field.getSelectionEnd());
			String st1 = fieldText.substring(0, p);
			fieldText = st1 + e.getKeyChar();
		} else {
			p = field.getCaretPosition();
			// Insert at the caret. Example: "Tms" with the caret at 1, typing 'x' gives "Txms".
			fieldText = fieldText.substring(0, p) + e.getKeyChar() + fieldText.substring(p);
		}

		for (int i = 0; i < data.length; i++) { 
			if (data[i].startsWith(fieldText)) {
				listElementIndex = i;
				break;
			}
		}
		if (listElementIndex == -1) {
			field.setText(fieldText);
			field.setCaretPosition(p + 1);
			list.clearSelection();
			typing = false;

			// The field text is already set, so consuming the event stops the field from inserting
			// the character a second time.
			e.consume();
			return;
		}
		field.setText(data[listElementIndex]);
		// Example: data "Arial", typed "Ar". The caret is set to 5 and then moved back to 2, which
		// leaves "ial" selected.
		if (atEnd) {
			field.setCaretPosition(data[listElementIndex].length());
			field.moveCaretPosition(fieldText.length());
		} else {
			field.setCaretPosition(p + 1);
		}

		// typing is still true here, so the valueChanged this causes returns without overwriting
		// the field.
		list.setSelectedIndex(listElementIndex);
		typing = false;
		list.ensureIndexIsVisible(listElementIndex);
		e.consume();
    }

    /**
     * Enter copies the selected list value into the field and does nothing if no item is selected;
     * the event is not consumed.
     */
    private void applySelectedValue(KeyEvent e) {
		if (list.isSelectionEmpty()) {
			return;
		}
		Object selectedValue = list.getSelectedValue();
        field.setText(selectedValue.toString());
    }

    /**
	 * Backspace invoked in field.
	 */
	private void handleBackspace(KeyEvent e) {
		String fieldText = field.getText();
		int caretPosition = field.getCaretPosition();
		// With the caret at 0 nothing is removed and the event is not consumed.
		if (caretPosition <= 0) {
			return;
		}
		if (field.getSelectionStart() < field.getSelectionEnd()) {
			fieldText = fieldText.substring(0, field.getSelectionStart()) + fieldText.substring(field.getSelectionEnd());
			caretPosition = field.getSelectionStart();
			field.setText(fieldText);
			field.setCaretPosition(caretPosition);
		} else {
			// Math.min keeps the substring start within the text length.
			fieldText = fieldText.substring(0, caretPosition - 1) + fieldText.substring(Math.min(caretPosition, fieldText.length()));
			field.setText(fieldText);
			field.setCaretPosition(caretPosition - 1);
		}
		// Clearing the selection fires valueChanged, so it is wrapped in the typing flag.
		typing = true;
		list.clearSelection();
		typing = false;

		int listElementIndex = -1;
		for (int i = 0; i < data.length; i++) { 
			if (data[i].startsWith(fieldText)) {
				listElementIndex = i;
				break;
			}
		}

		// The list only scrolls to the match and no item is selected, so Enter has nothing to
		// apply until an item is chosen.
		if (listElementIndex != -1) {
			list.ensureIndexIsVisible(listElementIndex);
		}
        e.consume();
	}

	/**
	 * Delete invoked in field.
	 */
	private void handleDelete(KeyEvent e) {
		String fieldText = field.getText();
		int caretPosition = field.getCaretPosition();
		// Deletes forward from the caret; with the caret at or past the end nothing happens. The
		// caret stays where it was.
		if (caretPosition >= fieldText.length()) {
			return;
		}
		if (field.getSelectionStart() < field.getSelectionEnd()) {
			fieldText = fieldText.substring(0, field.getSelectionStart()) + fieldText.substring(field.getSelectionEnd());
			caretPosition = field.getSelectionStart();
			field.setText(fieldText);
			field.setCaretPosition(caretPosition);
		} else {
			fieldText = fieldText.substring(0, caretPosition) + fieldText.substring(Math.min(caretPosition + 1, fieldText.length()));
			field.setText(fieldText);
			field.setCaretPosition(caretPosition);
		}
		typing = true;
        list.clearSelection();
		typing = false;

		int listElementIndex = -1;
		for (int i = 0; i < data.length; i++) { 
			if (data[i].startsWith(fieldText)) {
				listElementIndex = i;
				break;
			}
		}

		if (listElementIndex != -1) {
			list.ensureIndexIsVisible(listElementIndex);
		}

        e.consume();
	}

	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_DELETE) {
			// Delete is routed here from keyPressed, and consuming it there stops the field's own
			// deletion.
			handleDelete(e);
		}
	}

	/**
	 * List selection invoked in list.
	 */
	public void valueChanged(ListSelectionEvent evt) {
		// A true flag means this selection change came from the key handlers, so it is skipped
		// once and the flag is reset.
		if (typing) {
			typing = false;
			return;
		}
		JList list = (JList) evt.getSource();
		Object selectedValue = list.getSelectedValue();
		field.setText(selectedValue.toString());

		// Selecting all the text lets the next keystroke replace the whole entry.
		field.selectAll();
		field.requestFocus();
    }

}
