/*
 * Builds the File, Edit and Window menus on the application's menu bar and routes every item
 * through one MenuHandler, which picks the action by event source. Save As and the bores editor
 * start disabled, and the handler switches them on through setMenu after a file is opened. Opening
 * files and quitting are offered only in application mode. There, help opens in a local window;
 * otherwise it goes through the browser.
 */
import com.zendedex.drawdown.agnAquiferManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class agnUIMenu {
  private wide      _app;

  private JMenuItem _newItem;
  private JMenuItem _openItem;
  private JMenuItem _saveItem;
  private JMenuItem _quitItem;
  private JMenuItem _editPropItem;
  private JMenuItem _editBoresItem;
  private JMenuItem _editPrefItem;
  private JMenuItem _aboutItem;
  private JMenuItem _helpItem;

  public agnUIMenu(wide f) {
    _app = f;
    
    MenuHandler mh = new MenuHandler();

    // add the menu bar with menu items to the frame
    JMenuBar mb = _app.getJMenuBar();

    // file menu
    JMenu m = new JMenu("File");
    m.setMnemonic('F');

    _newItem = new JMenuItem("New");
    _newItem.setMnemonic('N');
    _newItem.addActionListener(mh);
    m.add(_newItem);

    _openItem = new JMenuItem("Open...");
    _openItem.setMnemonic('O');
    // Open starts disabled and is enabled just below only in application mode.
    _openItem.setEnabled(false);
    _openItem.addActionListener(mh);
    m.add(_openItem);

    _saveItem = new JMenuItem("Save As...");
    _saveItem.setMnemonic('S');
    _saveItem.setEnabled(false);
    _saveItem.addActionListener(mh);
    m.add(_saveItem);

    // only applications can open files and quit
    if(_app.isApplication()) {
      _openItem.setEnabled(true);
      m.addSeparator();
      // Quit exists only in application mode; otherwise _quitItem stays null and its handler
      // branch never matches.
      _quitItem = new JMenuItem("Quit");
      _quitItem.setMnemonic('Q');
      _quitItem.setEnabled(true);
      _quitItem.addActionListener(mh);
      m.add(_quitItem);
    }

    // edit menu
    JMenu editMenu = new JMenu("Edit");
    editMenu.setMnemonic('E');

    _editPropItem = new JMenuItem("Grid/Aquifer Properties...");
    _editPropItem.setMnemonic('L');
    _editPropItem.addActionListener(mh);
    editMenu.add(_editPropItem);

    _editBoresItem = new JMenuItem("Wells/Observation bores...");
    _editBoresItem.setMnemonic('B');
    _editBoresItem.setEnabled(false);
    _editBoresItem.addActionListener(mh);
    editMenu.add(_editBoresItem);
    
    editMenu.addSeparator();
    
    _editPrefItem = new JMenuItem("Preferences...");
    _editPrefItem.setMnemonic('P');
    _editPrefItem.addActionListener(mh);
    editMenu.add(_editPrefItem);

    // window menu
    JMenu windowMenu = new JMenu("Window");
    windowMenu.setMnemonic('W');

    _helpItem = new JMenuItem("Help...");
    _helpItem.setMnemonic('H');
    _helpItem.addActionListener(mh);
    windowMenu.add(_helpItem);
    
    windowMenu.addSeparator();

    _aboutItem = new JMenuItem("About...");
    _aboutItem.setMnemonic('A');
    _aboutItem.addActionListener(mh);
    windowMenu.add(_aboutItem);

    // add all the menus to the menu bar
    mb.add(m);

    mb.add(editMenu);
    mb.add(windowMenu);

    // The frame is shown only after the menu bar is filled.
    _app.setVisible(true);
  }

  // item: 0 new, 1 open, 2 save, 3 properties, 4 bores, 5 preferences, 6 about, 7 help
  public void setMenu(int item, boolean bState) {
    // Indexes outside 0 to 7 match no case and are ignored.
    switch(item) {
    case 0:
      _newItem.setEnabled(bState);
      break;
    case 1:
      _openItem.setEnabled(bState);
      break;
    case 2:
      _saveItem.setEnabled(bState);
      break;
    case 3:
      _editPropItem.setEnabled(bState);
      break;
    case 4:
      _editBoresItem.setEnabled(bState);
      break;
    case 5:
      _editPrefItem.setEnabled(bState);
      break;
    case 6:
      _aboutItem.setEnabled(bState);
      break;
    case 7:
      _helpItem.setEnabled(bState);
      break;
    }
  }

  private class MenuHandler implements ActionListener {
    /**
     * The window and pane that _getThePage acts on; each help click replaces them.
     */
    JFrame help;
    JEditorPane contents;

    public void actionPerformed(ActionEvent e) {
      // Each branch compares against one item, so at most one action runs per event.
      if(e.getSource() == _aboutItem) {
        new agnUIAboutDlg(new JFrame(), _app).setVisible(true);
      }
      if(e.getSource() == _newItem) {
        // clear the aquifer
        _app._am = null;
        _app.setEnabledResults(false);
        _app.repaint();

        _editBoresItem.setEnabled(false);
        _saveItem.setEnabled(false);
        _editPropItem.setEnabled(true);

        // show the grid/aquifer properties
        new agnUIPropertyDlg(new JFrame(), _app).setVisible(true);
      }
      if(e.getSource() == _openItem)  {
        // A null result from readFile leaves the current model and menus unchanged.
        agnAquiferManager am = (agnAquiferManager)_app.readFile();
        if(am != null) {
          _app._am = am;
          _app._menu.setMenu(4, true);
          _app._menu.setMenu(2, true);
          _app.repaint();
        }
      }
      if(e.getSource() == _saveItem)  {
        _app.writeFile(_app._am);
        // Clears the dirty flag that Quit checks before exiting.
        _app.setDirty(false);
      }
      if(e.getSource() == _quitItem)  {
        // Unsaved changes need confirmation; choosing Cancel or closing the dialog keeps the
        // program running.
        if(_app.isDirty()) {
          int choice = JOptionPane.showConfirmDialog(null, "Your file has not been saved, \ndo you wish to exit?", "Warning", JOptionPane.OK_CANCEL_OPTION);
          if (choice == JOptionPane.OK_OPTION) {
            System.exit(0);
          }
        } else {
          System.exit(0);
        }
      }
      if(e.getSource() == _editPropItem)  {
        new agnUIPropertyDlg(new JFrame(), _app).setVisible(true);
      }
      if(e.getSource() == _editBoresItem)  {
        new agnUIBoreDlg(new JFrame(), _app).setVisible(true);
      }
      if(e.getSource() == _editPrefItem)  {
        new agnUIPreferenceDlg(new JFrame(), _app).setVisible(true);
      }
      if(e.getSource() == _helpItem) { 
        if(_app.isApplication()) {
          help = new JFrame();
          Container c = help.getContentPane();

          contents = new JEditorPane();
          contents.setEditable(false);
          final JFrame frame = help;
          final JEditorPane pane = contents;
          contents.addHyperlinkListener
          (new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent evt) {
	      // Only clicks load a page; other hyperlink events such as hovering are ignored.
	      if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
	      {
                // Points the shared fields back at this window, since a later help click may have
                // replaced them.
                help = frame;
                contents = pane;
                _getThePage(evt.getURL().toString());
	      }
            }
          });

          c.add(new JScrollPane(contents), BorderLayout.CENTER);
	  try
  	  {
            // If loading the start page throws, the trace is printed and the window is never
            // shown.
            _getThePage(agnUIMenu.class.getResource("html/help.html").toString());
   	  } catch (Exception ex) { ex.printStackTrace(); return; }
          // Each click opens a new window, and help/contents refer to the window last opened or
          // followed from, which _getThePage uses.
          help.setSize(800,400);
          help.show();
        } else {
          String hpage;
          URL url;

          // Outside application mode the HELP parameter is resolved against the document base and
          // opened in a new browser window.
          hpage = _app.getParameter("HELP");
          try {
            url = new URL(_app.getDocumentBase(), hpage);
            _app.getAppletContext().showDocument(url,"_blank");
          } catch (MalformedURLException ex) {
            ex.printStackTrace();
          }
        }
      }
    }

    /**
     * Works on the help and contents fields, so callers must set them first; the wait cursor
     * covers the load and is reset after an IOException as well.
     */
    private void _getThePage(String location)
    {
      help.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try
      {
        contents.setPage(location);
      }
      catch (IOException ioe)
      {
        JOptionPane.showMessageDialog(help,
         "Error retrieving specified URL",
         "Bad URL", JOptionPane.ERROR_MESSAGE);
      } 
      help.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }
}
