/*
 * Keeps the chosen path in a text field and checks it again on every edit, telling the owner only
 * when the result flips. getLonFileFilterORN2ObjectType reads the parent's class to set the file
 * filter and the N2 type. setResourceReferences reads the parent's resource files into the names
 * that may not be reused. validateItem checks, in order: an empty path, a missing file, a file the
 * filter refuses, a taken name, and, for an N2 parent, a file the import helper rejects. The first
 * failure's text goes to the info panel.
 */
package com.rennovio.metasys.ui.wizard.resourceFileExtensionWizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

import com.rennovio.domain.getview.Property;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.IDisposable;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.ReadPropertiesDirectable;
import com.rennovio.metasys.ui.wizard.ChildListener;
import com.rennovio.metasys.ui.wizard.ConfigurePage;
import com.rennovio.metasys.ui.wizard.HeaderPanel;
import com.rennovio.metasys.ui.wizard.TextPanel;
import com.rennovio.metasys.ui.wizard.controllerdatasource.ImportFileHelper;

/**
 * The resource file extension wizard's file page: the file the new extension holds. The parent's
 * class decides the files offered: an N2 object takes its object definition (XML, sent as XML), a
 * LON object its resource files, others any file. A file of the name of one of the parent's resource
 * files is refused.
 */
public class ResourceFileExtensionWizardSelectFile extends JPanel implements ChildListener, IDisposable
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(ResourceFileExtensionWizardSelectFile.class);

    /** The class attribute of an item. */
    private static final int CLASS_ATTRIBUTE = 797;
    /** The class names' enumeration set. */
    private static final int CLASS_SET = 508;

    private ChildListener owner;
    private final HeaderPanel header = new HeaderPanel();
    private final TextPanel info;
    private final JTextField path = new JTextField(30);
    /**
     * Null accepts any file.
     */
    private ResourceFileFilter filter;
    /**
     * Set only when the parent's class is an N2 one; validation then also parses the file.
     */
    private Integer n2ObjectType;
    /**
     * Cached parse of the current file; changed() clears it on each edit of the path.
     */
    private ImportFileHelper importFileHelper;
    private final List<String> resourceNames = new ArrayList<String>();
    /**
     * The result last reported; updateValidation compares each new result against it.
     */
    private boolean isValid;

    public ResourceFileExtensionWizardSelectFile(int lastStep, ChildListener owner)
    {
        super(new BorderLayout());
        this.owner = owner;
        header.setBackground(UIManager.getColor("JCI.background"));
        header.setForeground(UIManager.getColor("JCI.foreground"));
        header.setHeaderText(LangStringResources.getString("ResourceFileWizard.SelectFile"));
        add(header, BorderLayout.NORTH);
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.add(new JLabel(LangStringResources.getString("ResourceFileWizard.File")));
        row.add(path);
        JButton browse = new JButton(LangStringResources.getString("ResourceFileWizard.Browse"));
        browse.addActionListener(e -> browse());
        row.add(browse);
        add(row, BorderLayout.CENTER);
        info = new TextPanel(this);
        info.setDescription(LangStringResources.getString("ResourceFileWizard.SelectFileDesc"));
        add(info, BorderLayout.SOUTH);
        // Every change of the text, whether typed, set by setFilePath or chosen by browsing, drops
        // the cached parse and checks again.
        path.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e) { changed(); }
            public void removeUpdate(DocumentEvent e) { changed(); }
            public void changedUpdate(DocumentEvent e) { changed(); }
        });
    }

    private void changed()
    {
        importFileHelper = null;
        updateValidation();
    }

    private void browse()
    {
        // Opens in the folder of the current path; an empty path opens the chooser's default
        // folder.
        JFileChooser fc = new JFileChooser(getFilePath().isEmpty() ? null : new File(getFilePath()).getParentFile());
        if (filter != null)
        {
            fc.setFileFilter(filter);
        }
        // Only an approved choice replaces the path; cancelling leaves it as it was.
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            path.setText(fc.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Reads the parent's class: an N2 object's definition file (XML) or a LON object's resource
     * files are offered, any file otherwise.
     */
    public void getLonFileFilterORN2ObjectType(String parentReference)
    {
        // Reset first, so a failed read or a class that is neither N2 nor LON leaves no filter and
        // no N2 type.
        n2ObjectType = null;
        filter = null;
        try
        {
            ReadPropertiesDirectable read = MetasysComponentFactory.instance().createReadPropertiesDirectable();
            read.addObjectAttr(parentReference, CLASS_ATTRIBUTE);
            read.readTheAttributes();
            Property p = read.getReturnedProperty(0, CLASS_ATTRIBUTE);
            if (p == null || p.getData() == null || p.getData().getEnum() == null)
            {
                return;
            }
            // A class value that is not a number throws NumberFormatException, which the
            // RuntimeException handler below catches.
            int classId = Integer.parseInt(p.getData().getEnum().getContent().trim());
            String className = DictionaryUtil.getEnumItem(CLASS_SET, classId);
            // Matches on the upper-cased class name, N2 first, so a name holding both "N2" and
            // "LON" is treated as N2.
            if (className != null && className.toUpperCase().contains("N2"))
            {
                n2ObjectType = Integer.valueOf(classId);
                filter = new ResourceFileFilter(new String[] { "xml" }, className);
            }
            else if (className != null && className.toUpperCase().contains("LON"))
            {
                filter = new ResourceFileFilter(new String[] { "xif", "typ", "fmt", "fpt" }, className);
            }
        }
        catch (RuntimeException e)
        {
            logger.error("Unable to read the class of " + parentReference, e);
        }
    }

    /** @return the N2 object type of the parent (its file goes as XML), or null */
    public Integer getN2ObjectType()
    {
        return n2ObjectType;
    }

    /** @return the parsed XML file of an N2 object */
    public ImportFileHelper getImportFileHelper()
    {
        // Parses the file the first time it is asked for after the path last changed.
        if (importFileHelper == null)
        {
            importFileHelper = new ImportFileHelper(new File(getFilePath()));
        }
        return importFileHelper;
    }

    /** The parent's resource files (their references): a file of one of their names is refused. */
    public void setResourceReferences(Vector theResourceFiles)
    {
        resourceNames.clear();
        if (theResourceFiles != null && !theResourceFiles.isEmpty())
        {
            // One batch read fetches the names of all the resource files.
            ReadPropertiesDirectable read = MetasysComponentFactory.instance().createReadPropertiesDirectable();
            for (Object o : theResourceFiles)
            {
                read.addObjectAttr(String.valueOf(o), ConfigurePage.NAME_ATTRIBUTE);
            }
            try
            {
                read.readTheAttributes();
            }
            catch (RuntimeException e)
            {
                // A failed read is only logged; the loop below then falls back to names taken from
                // the references.
                logger.error("Unable to read the names of the resource files", e);
            }
            for (int i = 0; i < theResourceFiles.size(); i++)
            {
                Property p = read.getReturnedProperty(i, ConfigurePage.NAME_ATTRIBUTE);
                String ref = String.valueOf(theResourceFiles.get(i));
                // The fallback is the text after the last "." of the reference: "x.y.MyFile" gives
                // "MyFile", and a reference without a dot is used whole.
                resourceNames.add(p != null && p.getData() != null && p.getData().getString() != null ? p.getData().getString().getContent()
                        : ref.substring(ref.lastIndexOf('.') + 1));
            }
        }
        // The taken names changed, so the current file is checked again.
        updateValidation();
    }

    public void setFilePath(String file)
    {
        path.setText(file);
    }

    public String getFilePath()
    {
        return path.getText().trim();
    }

    /** @return the file's name with its extension */
    public String getFileNameWithExtension()
    {
        return getFilePath().isEmpty() ? "" : new File(getFilePath()).getName();
    }

    /** @return the file's name without its extension */
    public String getFileName()
    {
        String name = getFileNameWithExtension();
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 keeps a name such as ".hidden" whole, while "model.xml" gives "model".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public long getFileSize()
    {
        // File.length gives 0 for a file that does not exist.
        return new File(getFilePath()).length();
    }

    public Date getFileDateTime()
    {
        // File.lastModified gives 0 for a file that does not exist, which is the start of the
        // epoch.
        return new Date(new File(getFilePath()).lastModified());
    }

    public void updateValidation()
    {
        boolean last = isValid;
        isValid = validateItem();
        // The owner is called only when the result flips, not on every keystroke.
        if (isValid != last && owner != null)
        {
            owner.updateValidation();
        }
    }

    /** @return true when the file exists, is of the kind offered and its name is not taken */
    public boolean validateItem()
    {
        // An empty text means valid; each failing check sets its own message.
        String error = "";
        File f = new File(getFilePath());
        if (getFilePath().isEmpty())
        {
            error = LangStringResources.getString("ResourceFileWizard.NoFile");
        }
        else if (!f.isFile())
        {
            error = LangStringResources.getString("ResourceFileWizard.NoSuchFile");
        }
        else if (filter != null && !filter.accept(f))
        {
            error = LangStringResources.getString("ResourceFileWizard.WrongType");
        }
        else
        {
            for (String name : resourceNames)
            {
                // Compared ignoring case: "Model.XML" clashes with an existing "model.xml".
                if (name.equalsIgnoreCase(getFileNameWithExtension()))
                {
                    error = LangStringResources.getString("ResourceFileWizard.FileExists");
                    break;
                }
            }
            // The file is parsed only for an N2 parent, and only once the name is free.
            if (error.isEmpty() && n2ObjectType != null && !getImportFileHelper().validateItem())
            {
                error = LangStringResources.getString("ResourceFileWizard.NotXml");
            }
        }
        // A valid file clears any earlier error, since the text is then empty.
        info.setErrorText(error);
        return error.isEmpty();
    }

    public void cleanUp()
    {
        // Dropping the owner stops later validation from calling back into the wizard.
        owner = null;
        importFileHelper = null;
        header.cleanUp();
        info.cleanUp();
        removeAll();
    }
}
