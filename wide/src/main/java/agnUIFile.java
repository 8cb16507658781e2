import com.zendedex.drawdown.agnAquiferManager;
import com.zendedex.nodes.agnTrace;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
*
* Performs various file based operations in context of the
* current simulation manager.
*
*/
public class agnUIFile extends JPanel
{
  //this memeber is the access point to the system, through it we
  //can access the agnAquiferManager, which holds the simulation,
  //and the system settings
  private wide _app;

  //the last directory used, kept for the lifetime of this object
  private File _curDir;

  //////////////////////////////////////////////////////////////////////

  /**
  *
  * Constructs the file helper panel.
  *
  */
  public agnUIFile(wide app)
  {
    agnTrace.debug(16,this,"agnUIFile()");
    //set the _app variable
    _app = app;
  }

  //////////////////////////////////////////////////////////////////////

  /**
  *
  * Creates a file chooser then reads a file into an agnAquiferManager.
  *
  */
  public Object readFile()
  {
    agnTrace.debug(16,this,"readFile()");
    //create the file chooser
    JFileChooser chooser = new JFileChooser();

    //declare the object to be returned
    Object iObject = null; //will be the return object

    //objects for reading
    File outFile = null;
    FileInputStream fis = null;
    ObjectInputStream inStream = null;

    //only allow files to be selected
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setCurrentDirectory(_curDir);

    //get the filename to read from first
    int returnVal = chooser.showOpenDialog(_app);

    //must check if the dialog has been cancelled
    if( returnVal == JFileChooser.CANCEL_OPTION )
    {
      //we need to return here
      return iObject;
    }

    //the user is opening a file get it
    outFile = chooser.getSelectedFile();
    _curDir = chooser.getCurrentDirectory();

    //check to see if its a decent file name
    if( outFile != null && !outFile.getName().equals("") )
    {
      //we are about to read the file from disk, lets wrap it in a "try bloc" just in case the
      //file is corrupted
      try
      {
        //lets get a handle of the file input stream and get to work
        fis = new FileInputStream(outFile);
        inStream = new ObjectInputStream(fis);
        Integer iterations = (Integer) inStream.readObject();
        Double sFudge = (Double) inStream.readObject();
        Integer sig = (Integer) inStream.readObject();
        Boolean blackBg = (Boolean) inStream.readObject();

        //try reading the object
        iObject = inStream.readObject();
        _app._am = (agnAquiferManager)iObject;
        _app.setIter(iterations.intValue());
        _app._am.setSCutoff(sFudge);
        _app._am.setSigFigures(sig);
        _app.setBlackBgd(blackBg);
      }
      catch(EOFException e)
      {
        //inform the user of the problem
        JOptionPane.showMessageDialog(_app,
          "Premature file termination",
          "EOF Error ",
          JOptionPane.ERROR_MESSAGE);
        iObject = null;
      }
      catch (ClassNotFoundException e)
      {
        //inform the user of the problem
        JOptionPane.showMessageDialog(_app,
          "Unable to create object",
          "Class Not Found",
          JOptionPane.ERROR_MESSAGE);
        iObject = null;
      }
      catch (IOException e)
      {
        //inform the user of the problem
        JOptionPane.showMessageDialog(_app,
          "Error during read from file " + outFile.getPath(),
          "Read Error",
          JOptionPane.ERROR_MESSAGE);
        iObject = null;
      }
      finally
      {
        if( fis != null )
        {
          try { fis.close(); } catch (IOException e) { }
        }
      }
    }
    else
    {
      //inform the user of the bad file name
      JOptionPane.showMessageDialog(_app, "Invalid File Name", "Invalid File Name", JOptionPane.ERROR_MESSAGE);
    }

    //return the file
    return iObject;
  }

  /**
  *
  * Creates a file chooser then writes a block of text to a file.
  *
  */
  public void writeFile(String content)
  {
    agnTrace.debug(16,this,"writeFile(String)");
    //create the file chooser
    JFileChooser chooser = new JFileChooser();

    //object for writing
    File outFile;

    //only allow files to be selected
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setCurrentDirectory(_curDir);

    //get the filename to write to first
    int returnVal = chooser.showSaveDialog(_app);

    //must check if the dialog has been cancelled
    if( returnVal == JFileChooser.CANCEL_OPTION )
    {
      //we need to return here
      return;
    }

    //the user is saving a file get it
    outFile = chooser.getSelectedFile();
    _curDir = chooser.getCurrentDirectory();

    //check to see if its a decent file name
    if( outFile != null && !outFile.getName().equals("") )
    {
      //we are about to write the file to disk, lets wrap it in a "try bloc" just in case the
      //file gets corrupted in the process
      try
      {
        //get a reference to a filewriter with the supplied filename
        FileOutputStream fos = new FileOutputStream(outFile);

        try
        {
          // write the file, then force it to flush to disk
          fos.write(content.getBytes());
          fos.flush();
        }
        finally
        {
          fos.close();
        }
      }
      catch (IOException e)
      {
        JOptionPane.showMessageDialog(_app, "Error Opening File", "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
    else
    {
      //inform the user of the bad file name
      JOptionPane.showMessageDialog(_app, "Invalid File Name", "Invalid File Name", JOptionPane.ERROR_MESSAGE);
    }
  }

  //////////////////////////////////////////////////////////////////////

  /**
  *
  * Creates a file chooser then saves the file as an agnAquifer manger.
  *
  */
  public void writeFile(Object content)
  {
    agnTrace.debug(16,this,"writeFile(Object)");
    //create the file chooser
    JFileChooser chooser = new JFileChooser();

    //objects for writing
    File outFile;
    ObjectOutputStream outStream = null;

    //only allow files to be selected
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setCurrentDirectory(_curDir);

    //get the filename to write to first
    int returnVal = chooser.showSaveDialog(_app);

    //must check if the dialog has been cancelled
    if( returnVal == JFileChooser.CANCEL_OPTION )
    {
      //we need to return here
      return;
    }

    //the user is saving a file get it
    outFile = chooser.getSelectedFile();
    _curDir = chooser.getCurrentDirectory();

    //check to see if its a decent file name
    if( outFile != null && !outFile.getName().equals("") )
    {
      //we are about to write the file to disk, lets wrap it in a "try bloc" just in case the
      //file gets corrupted in the process
      try
      {
        //lets get a handle of the file output stream and get to work
        outStream = new ObjectOutputStream(new FileOutputStream(outFile));
        outStream.writeObject(new Integer(_app.getIter()));
        outStream.writeObject(new Double(_app._am.getSCutoff()));
        outStream.writeObject(new Integer(_app._am.getSigFigures()));
        outStream.writeObject(new Boolean(_app.isBlackBgd()));
        outStream.writeObject(content);
        outStream.close();
        _app.setDirty(false);
      }
      catch (IOException e)
      {
        JOptionPane.showMessageDialog(_app,
          "Error opening file " + outFile.getPath(),
          "OE",
          JOptionPane.ERROR_MESSAGE);
      }
      finally
      {
        if( outStream != null )
        {
          try { outStream.close(); } catch (IOException e) { }
        }
      }
    }
    else
    {
      //inform the user of the bad file name
      JOptionPane.showMessageDialog(_app, "Invalid File Name", "Invalid File Name", JOptionPane.ERROR_MESSAGE);
    }
  }
  
  /**
  *
  * Creates a file chooser then returns the filename.
  *
  */
  public String getFileName()
  {
    agnTrace.debug(16,this,"getFileName()");
    //create the file chooser
    JFileChooser chooser = new JFileChooser();

    //the selected file
    File outFile;

    //only allow files to be selected
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setCurrentDirectory(_curDir);

    //get the filename to write to first
    int returnVal = chooser.showSaveDialog(_app);

    //must check if the dialog has been cancelled
    if( returnVal == JFileChooser.CANCEL_OPTION )
    {
      //we need to return here
      return null;
    }

    //the user is saving a file get it
    outFile = chooser.getSelectedFile();
    _curDir = chooser.getCurrentDirectory();

    //check to see if its a decent file name
    if( outFile != null && !outFile.getName().equals("") )
    {
      return outFile.getPath();
    }
    else
    {
      JOptionPane.showMessageDialog(_app, "Invalid File Name", "Invalid File Name", JOptionPane.ERROR_MESSAGE);
    }
    return null;
  }
}
