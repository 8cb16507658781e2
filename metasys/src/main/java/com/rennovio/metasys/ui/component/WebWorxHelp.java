/*
 * Opens a help PDF in the browser, given its path relative to the server address. The static
 * factories give four fixed help documents. Buttons get listeners that open this instance's
 * document or always the graphics one. Any failure to open the browser shows an information dialog
 * instead of raising the error.
 */
package com.rennovio.metasys.ui.component;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.util.BrowserControl;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

public class WebWorxHelp {

    private String helpFilePath;

    public static WebWorxHelp getMetasysHelp() {
      return new WebWorxHelp("doc/MetasysSystemExtendedArchitectureHelp.pdf");
    }

    public static WebWorxHelp getSctHelp() {
      return new WebWorxHelp("doc/MSEA_SCT_Help.pdf");
    }

    public static WebWorxHelp getODSHelp() {
      return new WebWorxHelp("doc/OpenDataServerWorkstationHelp.pdf");
    }

    public static WebWorxHelp getGraphicsHelp() {
        return new WebWorxHelp("doc/MetasysGraphicsPlusRuntimeHelp.pdf");
    }

    public WebWorxHelp(String helpFilePath) {
      this.helpFilePath = helpFilePath;
    }

    public String getHelpFilePath() {
      // The server address string is joined directly to the relative path with no separator added,
      // so any slash between them has to come from the address string.
      return FrameworkProperties.getServerAddressString() + helpFilePath;
    }

    public void addHelpToButton(AbstractButton button) {
      button.addActionListener(new internalListener());
    }

    public void addGraphicsHelpToButton(AbstractButton button) {
      button.addActionListener(new internalGraphicsListener());
    }

    public void execute() {
      // The URL comes from getHelpFilePath, not from the argument passed in.
      executeHelpInLauncher(helpFilePath);
    }
    
    
    public void executeToDestination(String remainingPath)
    {
    	// open the help file in the browser at the given named destination
    	try 
        {
          String helpToUse = getHelpFilePath();
          // Adds a fragment naming a destination in the PDF, so "alarms" makes the URL end in
          // ".pdf#alarms".
          helpToUse = helpToUse + "#" + remainingPath;
          BrowserControl.displayURL(helpToUse);
        }
        catch (Exception ioe)
        {
          // Any exception, not only an I/O one, ends in the same dialog.
          showError();
        }
    

    }
    

    private void executeHelpInLauncher(String fileName) {
        try
        {
          String helpToUse = getHelpFilePath();

          BrowserControl.displayURL(helpToUse);
        }
        catch (Exception ioe)
        {
          showError();
        }
    }

    private void showError() {
      // A null parent frame means the dialog is not attached to any open window.
      JOptionPane.showMessageDialog( (Frame) null,
                                    LangStringResources.getString("help.dialog.message"),
                                    LangStringResources.getString("help.dialog.title"),
                                    JOptionPane.INFORMATION_MESSAGE );
    }

    private class internalListener implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
          WebWorxHelp.this.execute();
        }

    }

    private class internalGraphicsListener implements ActionListener {

        public void actionPerformed(ActionEvent arg0) {
            // Ignores this instance's path and builds a new graphics help object on every click.
            WebWorxHelp.getGraphicsHelp().execute();
        }

    }

}
