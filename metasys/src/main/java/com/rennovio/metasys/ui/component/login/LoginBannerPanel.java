/*
 * Lays out a LoginBannerModel as a bold title at the top, the wrapped read-only text scrolling in
 * the centre and a centred continue button at the bottom. The model is read once, in the
 * constructor, so later changes to it are not shown. What a click does is left wholly to the
 * listeners added through addButtonActionlistener.
 */
package com.rennovio.metasys.ui.component.login;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.rennovio.framework.i18n.LangStringResources;

/**
 * Shows the site's login banner with a button that leads on to the login.
 */
public class LoginBannerPanel extends JPanel
{
    private final JButton continueButton = new JButton(LangStringResources.getString("loginbanner.continue"));

    public LoginBannerPanel(LoginBannerModel model)
    {
        super(new BorderLayout(8, 8));
        setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
        JLabel title = new JLabel(model.getBannerTitle());
        title.setFont(title.getFont().deriveFont(Font.BOLD, 16f));
        // Word wrapping at the panel's width, inside the scroll pane, lets long text scroll down
        // only, never sideways.
        JTextArea text = new JTextArea(model.getBannerText());
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(continueButton);
        add(title, BorderLayout.NORTH);
        add(new JScrollPane(text), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    public void addButtonActionlistener(ActionListener l)
    {
        // Each listener added is called on every click; the panel adds none of its own.
        continueButton.addActionListener(l);
    }
}
