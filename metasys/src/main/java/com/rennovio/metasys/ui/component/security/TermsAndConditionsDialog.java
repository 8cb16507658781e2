/*
 * A modal dialog that shows the terms of use, either with Accept and Decline buttons or, in
 * read-only mode, with a single OK button. Any button records the chosen answer in accepted and
 * disposes the dialog. Accept also marks the logged-in user's properties as having accepted the
 * terms. If the terms text cannot be read, the failure is logged, internalError is set, and an
 * empty text area is shown, so a caller can check getInternalError once the dialog closes.
 */
package com.rennovio.metasys.ui.component.security;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.i18n.TermsAndConditions;
import com.rennovio.metasys.MetasysProperties;

/**
 * Shows the terms of use. At login the user must accept them (which is recorded for the user) or is
 * logged out; from About they are only shown.
 */
public class TermsAndConditionsDialog extends JDialog
{
    private static final Logger logger = Logger.getLogger(TermsAndConditionsDialog.class);

    /**
     * This is true only when the dialog was opened with the accept and decline buttons, that is,
     * when readOnly is false.
     */
    private final boolean calledAtLogin;
    /**
     * This is set only when reading the terms threw a RuntimeException.
     */
    private boolean internalError;
    /**
     * This stays false unless the Accept button is pressed; closing the window any other way
     * leaves it false.
     */
    private boolean accepted;

    /**
     * @param readOnly true to only show the terms (no accept/decline)
     */
    public TermsAndConditionsDialog(Frame owner, boolean readOnly)
    {
        // The dialog is modal, so it blocks its caller while it is shown.
        super(owner, LangStringResources.getString("termsAndConditions.title"), true);
        calledAtLogin = !readOnly;
        String text;
        // A failed read does not stop the dialog from being built. It shows empty text, and the
        // caller learns of the failure through getInternalError.
        try
        {
            text = TermsAndConditions.getText();
        }
        catch (RuntimeException e)
        {
            logger.error("Unable to read the terms", e);
            internalError = true;
            text = "";
        }
        JTextArea area = new JTextArea(text);
        area.setEditable(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        JScrollPane scroll = new JScrollPane(area);
        // The scroll pane asks for 480 by 320 pixels, and pack sizes the dialog around that.
        scroll.setPreferredSize(new Dimension(480, 320));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        if (readOnly)
        {
            // The read-only OK button passes false, so accepted stays false and nothing is
            // recorded for the user.
            buttons.add(button("common.optionpane.okButtonText", false));
        }
        else
        {
            buttons.add(button("termsAndConditions.accept", true));
            buttons.add(button("termsAndConditions.decline", false));
        }
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    private JButton button(String key, final boolean accept)
    {
        // Each button captures its own accept flag. Pressing it stores that flag, records
        // acceptance when the flag is true and a user is logged in, and disposes the dialog.
        JButton b = new JButton(LangStringResources.getString(key));
        b.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                accepted = accept;
                // With no logged-in user, Accept still sets accepted but writes nothing to the
                // user's properties.
                if (accept && MetasysProperties.getUser() != null)
                {
                    MetasysProperties.getUser().getUserProperties().setAcceptedTerms(Boolean.TRUE);
                }
                dispose();
            }
        });
        return b;
    }

    public boolean getInternalError() { return internalError; }
    public boolean isCalledAtLogin() { return calledAtLogin; }

    /** @return true when the user accepted the terms */
    public boolean getSuccessfullyChangedPassword() { return accepted; }
}
