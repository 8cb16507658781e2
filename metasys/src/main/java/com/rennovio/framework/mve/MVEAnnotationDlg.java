/*
 * Shows a read-only, one-at-a-time view of a list of annotations in a modal dialog that pages with
 * first, previous, next and last buttons. The constructor copies the given collection, builds the
 * layout, and then calls setIndex(0). setIndex is the single place that moves the position and
 * fills the user, date, text, title and counter fields. The static dlgSize and dlgLocation are
 * shared by every instance: they are saved when the dialog is closed and read back when the next
 * dialog is laid out.
 */
package com.rennovio.framework.mve;

import com.rennovio.domain.sharedrep.Annotation;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.util.DateUtil;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.wizard.JCIVertFlowPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal dialog that displays a list of Annotations. It works on a copy
 * of the given Annotations and can only be used to navigate those
 * annotations.
 * 
 * Note that static values are used to store and retrieve last position &
 * size on close so this dialog will open where it was most recently closed.
 */

public class MVEAnnotationDlg extends javax.swing.JDialog {

	/**
	 * fieldSize fixes the width of the user and date prompt labels so both value labels start at
	 * the same x position; textSize is only the text scroll pane's preferred size.
	 */
	private Dimension fieldSize = new Dimension( 120, 21);
	private Dimension textSize = new Dimension( 200, 100);
	/**
	 * Static and public, so all instances share these. A new dialog opens with the size and
	 * position the previous one had when it was closed, and the first one opens at 350x400 at the
	 * screen origin.
	 */
	public static Dimension dlgSize = new Dimension( 350, 400);
	public static Point dlgLocation = new Point( 0, 0);

// GUI elements

	JLabel		userField	= new JLabel();
	JLabel		dateField	= new JLabel();
	JTextArea	annField	= new JTextArea();

	JScrollPane	jScrollPane1= new JScrollPane();
	/**
	 * The counter keeps the "mve.none" text until setIndex succeeds, so a null or empty list
	 * leaves it showing.
	 */
	JLabel		current		= new JLabel( LangStringResources.getString( "mve.none"));

// dialog's model

	private String	itemRef = ""; // initial dialog title
	/**
	 * Zero-based position of the annotation on display; only setIndex changes it, and it stays
	 * within 0..size-1 once an annotation is shown.
	 */
	private int			idx = 0;
	/**
	 * Stays null when the constructor receives null, and every navigation path checks for that.
	 */
	private ArrayList<Annotation>	anns = null;


	// Constructor
	public MVEAnnotationDlg(
			Collection<Annotation>	anns_
	) {
		super( JOptionPane.getRootFrame(),	true);// modal

		// copy entire list of Annotations

		anns = anns_ == null ? null : new ArrayList<Annotation>( anns_);

		// Layout must come before setIndex, because layoutDialog sets the title to the empty
		// itemRef and would overwrite the identifier that setIndex writes.
		layoutDialog();

		// With an empty collection, setIndex(0) returns at once because 0 is not below size 0, so
		// the value fields stay blank.
		if (anns_ != null)
			setIndex( 0);
	}

	/**
	 * Fills every field and the counter from the annotation at idx_. A null list or an
	 * out-of-range index is ignored and leaves idx and the display unchanged, which is why the
	 * paging actions can pass idx-1 or idx+1 without checking bounds.
	 */
	private void setIndex(
		int	idx_
	) {
		if (anns == null)	return;	// TBD: throw exception
		if (idx_ >= anns.size())	return; // TBD: throw exception
		if (idx_ < 0)	return;	// TBD: throw exception

		idx = idx_;

		Annotation	ann = anns.get( idx);

		userField.setText( ann.getUser());

		dateField.setText( DateUtil.getDateFormat().format( ann.getAnnotationTimestamp().getDateTime()));

		annField.setText( ann.getText());
		annField.setCaretPosition( 0);	// scroll field to top

		// use unique item ID as title
		setTitle( ann.getUniqueIdentifier());

		// With idx 2 in a list of 5, this shows "3", the localized "of" word, and "5".
		current.setText( "" + (idx+1) + " " + LangStringResources.getString( "mve.of") + " " + anns.size());

	}

	private void layoutDialog() {
		JLabel ulabel = new JLabel();
		ulabel.setFont( new java.awt.Font("Dialog", 1, 12));
		ulabel.setText( LangStringResources.getString( "auditviewer.dialog.annotation.prompt.user"));
		JLabel dlabel = new JLabel();
		dlabel.setFont( new java.awt.Font("Dialog", 1, 12));
		dlabel.setText( LangStringResources.getString( "auditviewer.dialog.annotation.prompt.date"));
		JLabel alabel = new JLabel();
		alabel.setFont( new java.awt.Font("Dialog", 1, 12));
		alabel.setText( LangStringResources.getString( "auditviewer.dialog.annotation.prompt.text"));


		ulabel.setSize( fieldSize);
		ulabel.setMinimumSize( fieldSize);
		ulabel.setPreferredSize( fieldSize);
		dlabel.setSize( fieldSize);
		dlabel.setMinimumSize( fieldSize);
		dlabel.setPreferredSize( fieldSize);

		annField.setEditable( false);
		annField.setLineWrap( true);
		annField.setWrapStyleWord( true);
		jScrollPane1.setPreferredSize( textSize);
		jScrollPane1.setVerticalScrollBarPolicy( javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		jScrollPane1.getViewport().setView( annField);

		JPanel	pnl = new JPanel( new BorderLayout());
		pnl.add( ulabel, BorderLayout.WEST);
		pnl.add( userField, BorderLayout.CENTER);
	
		JPanel pnl1 = new JPanel( new BorderLayout());
		pnl1.add( dlabel, BorderLayout.WEST);
		pnl1.add( dateField, BorderLayout.CENTER);

		JPanel pnl2 = new JPanel( new BorderLayout());
		pnl2.setBorder( BorderFactory.createLoweredBevelBorder());
		pnl2.add( jScrollPane1, BorderLayout.CENTER);

		// paging buttons
		JButton	fbtn = MetasysComponentFactory.instance().createJciButton();
		fbtn.setAction( new firstAction());
		JButton	pbtn = MetasysComponentFactory.instance().createJciButton();
		pbtn.setAction( new prevAction());
		JButton	lbtn = MetasysComponentFactory.instance().createJciButton();
		lbtn.setAction( new lastAction());
		JButton	nbtn = MetasysComponentFactory.instance().createJciButton();
		nbtn.setAction( new nextAction());

		JPanel	btns = new JPanel( new BorderLayout());
		JPanel	lbtns = new JPanel( new FlowLayout( FlowLayout.LEFT));
		JPanel	rbtns = new JPanel( new FlowLayout( FlowLayout.RIGHT));
		JPanel	lbl = new JPanel( new FlowLayout( FlowLayout.CENTER));
		lbl.add( current);
		// lbtns is an anchor for fbtn & pbtn
		lbtns.add( fbtn);
		lbtns.add( pbtn);
		// rbtns is an anchor for lbtn & nbtn
		rbtns.add( nbtn);
		rbtns.add( lbtn);

		btns.add( lbtns, BorderLayout.WEST);
		btns.add( rbtns, BorderLayout.EAST);
		btns.add( lbl, BorderLayout.CENTER);
		btns.setBorder( BorderFactory.createBevelBorder( javax.swing.border.BevelBorder.LOWERED));

		// Close button
		JPanel	cpnl = new JPanel( new FlowLayout( FlowLayout.CENTER));
		JButton cnbtn = new JButton( new closeAction());
		cpnl.add( cnbtn);
		
		// The panels stack top to bottom in the order added: user, date, text prompt, text, paging
		// bar, close button.
		JCIVertFlowPanel center = new JCIVertFlowPanel( true);
		center.setInsets(new Insets( 3, 10, 3, 10));

		center.addVertically( pnl);
		center.addVertically( pnl1);
		center.addVertically( alabel);
		center.addVertically( pnl2);
		center.addVertically( btns);
		center.addVertically( cpnl);

		// restore last size and position
		setSize( dlgSize);
		setLocation( dlgLocation);

		setTitle( itemRef);

		setModal( true);
		getContentPane().setLayout( new BorderLayout());
		getContentPane().add( center, BorderLayout.CENTER);
	}

	protected void processWindowEvent( WindowEvent ev) {
		super.processWindowEvent( ev);	// let listeners see it first
	
		// Only a window-closing event saves the geometry here. closeAction hides the dialog with
		// setVisible(false), which raises no closing event, so it stores the same two values
		// itself.
		if (ev.getID() == WindowEvent.WINDOW_CLOSING) {
			dlgSize = getSize();
			dlgLocation = getLocation();
		}
	}

	private class firstAction extends AbstractAction {
		public firstAction() {
			super();
			putValue( Action.NAME, "|<");
		}
		public void actionPerformed( ActionEvent ev) {
			setIndex( 0);
		}
	}

	private class prevAction extends AbstractAction {
		public prevAction() { super();
			putValue( Action.NAME, "<");
		}
		public void actionPerformed( ActionEvent ev) {
			// On the first annotation this passes -1, which setIndex ignores, so the button does
			// nothing there.
			setIndex( idx - 1);
		}
	}

	private class nextAction extends AbstractAction {
		public nextAction() { super();
			putValue( Action.NAME, ">");
		}
		public void actionPerformed( ActionEvent ev) {
			// On the last annotation this passes size, which setIndex ignores.
			setIndex( idx + 1);
		}
	}

	private class lastAction extends AbstractAction {
		public lastAction() { super();
			putValue( Action.NAME, ">|");
		}
		public void actionPerformed( ActionEvent ev) {
			// Needed because anns.size() cannot be called on null; an empty list gives -1, which
			// setIndex ignores.
			if (anns == null)	return;
			setIndex( anns.size() - 1);
		}
	}
	private class closeAction extends AbstractAction {
		public closeAction() { super();
			putValue( Action.NAME, LangStringResources.getString( "common.close"));
		}
		public void actionPerformed( ActionEvent ev) {
			dlgSize = getSize();
			dlgLocation = getLocation();
			setVisible( false);
		}
	}
}
