package com.rennovio.metasys.ui.component.tree;

import com.rennovio.framework.i18n.LangStringResources;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/** This class is the progress dialog that
 * tracks all read progress.
 */
public class GCNodePopulatorDlg extends  JDialog
{
	private static final int DIALOG_WIDTH = 250;
	private static final int DIALOG_HEIGHT = 175;
	
	private JPanel mainPanel = new JPanel(new BorderLayout());
	/**
	 * Orientation 0 is horizontal; the 0 to 100 range matches the percentages the populator sends.
	 */
	private JProgressBar theProgressBar = new JProgressBar(0,0,100);
	private JTextArea description = new JTextArea();
	private JPanel contentPanel = new JPanel(new BorderLayout());
	private JPanel buttonPanel = new JPanel(new FlowLayout());
	private JButton cancelButton = new JButton();
	private JPanel descriptionPanel = new JPanel(new GridBagLayout());
	private boolean wasCancelled = false;

	/**
	 * Simple implementation of the cancel button.
	 */
	private class CancelListener implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			cancelDialog();
		}
	}
	
    public GCNodePopulatorDlg(Frame owner)
    {
        // Modal, so setVisible(true) blocks its caller until the dialog is hidden.
        super(owner, LangStringResources.getString("gcloader.title"), true);
        setLocationRelativeTo(owner);
        setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
        
        // Model up our dialog
		description.setRows(3);
		description.setOpaque(false);
		description.setLineWrap(true);
		description.setWrapStyleWord(true);
		description.setText(LangStringResources.getString("gcloader.instructions"));
		descriptionPanel.add(description, new GridBagConstraints
				(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5,10,5,10), 0, 0));
		theProgressBar.setStringPainted(true);

		contentPanel.add(theProgressBar, BorderLayout.SOUTH);
		
		cancelButton.addActionListener(new CancelListener());
		cancelButton.setText(LangStringResources.getString("common.cancel"));
		buttonPanel.setBackground(UIManager.getColor("JCI.background"));
		buttonPanel.add(cancelButton);

		mainPanel.add(descriptionPanel, BorderLayout.NORTH);
		mainPanel.add(contentPanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        // Closing the window does not hide or dispose it; like the cancel button, it only sets the
        // flag, and the populator thread hides the dialog once it sees it.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
		{
                public void windowClosing(WindowEvent event)
                {
                    cancelDialog();
                }
        });
               
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Tells the dialog that it has been cancelled by the user / via whatever
     * mechanism is calling this method.
     */
    public void cancelDialog()
    {
    	// Only records the request; the dialog stays up until the worker next checks, within one
    	// poll interval.
    	wasCancelled = true;
    }
    
    /**
     * Returns true if the dialog was cancelled in any way. 
     * @return Returns what happenned.
     */
    public boolean wasCancelled()
    {
    	return wasCancelled;
    }

	/**
	 * Sets the progress bar position.
	 * @param i The new progress value
	 */
	public void setProgress(int i)
	{
		// Called on the event thread via invokeLater from the worker threads.
		theProgressBar.setValue(i);
	}
    
}
