/*
 * Shows the commands an item (or one of its attributes) accepts and sends one of them.
 * loadCommandData fires a GetCommandViewEvent to the registered listeners, which answer by calling
 * setModel. setModel fills the list and selects the first entry, and each settled selection
 * rebuilds one label and text field per parameter of the chosen command. Send builds a new request
 * from the command's id and the typed values, hands it to a send-command directable from the
 * component factory and, when the server accepts it, closes the enclosing JDialog. The field list
 * stays index-aligned with the selected command's parameters, and send relies on that.
 */
package com.rennovio.metasys.ui.component;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

import com.rennovio.domain.command.Command;
import com.rennovio.domain.command.Parameter;
import com.rennovio.domain.command.ParameterList;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.IDisposable;
import com.rennovio.framework.ui.component.ComponentChangedListener;
import com.rennovio.framework.ui.component.DirectableComponent;
import com.rennovio.framework.ui.component.DirectableComponentHelper;
import com.rennovio.metasys.ui.component.command.DefaultCVModel;
import com.rennovio.metasys.ui.component.command.GetCommandViewEvent;

/**
 * The commands of one item (or of one of its attributes): the list the server gives, a field for
 * each parameter of the command picked, and Send, which sends the command to the item.
 */
public class CommandView extends JPanel implements DirectableComponent, IDisposable
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(CommandView.class);

    /** Whether the command chosen here is kept as the user's preference (the logout turns it off). */
    private static boolean checkLog = true;

    /**
     * Static, so the setting applies to every command view in the client at once.
     */
    public static void setCheckLog(boolean b)
    {
        checkLog = b;
    }

    public static boolean isCheckLog()
    {
        return checkLog;
    }

    /**
     * Holds the component-changed listeners; the three listener methods at the end delegate to it,
     * so events fired here reach whoever registered, such as the director.
     */
    private final DirectableComponentHelper helper = new DirectableComponentHelper();
    /**
     * The item's reference: it is shown in the title, given to the directable on send and read by
     * the director to load the commands.
     */
    private final String reference;
    private Integer propertyId;
    /**
     * Null until setModel runs and again after cleanUp; selected() returns null then, which keeps
     * Send disabled.
     */
    private DefaultCVModel model;
    /**
     * Kept at this default until setModel supplies the item's category.
     */
    private int itemCategory = 5;
    /**
     * While set, setModel leaves the status line showing the error's text instead of the
     * no-commands message.
     */
    private com.rennovio.domain.core.Error error;

    private final DefaultListModel<String> listModel = new DefaultListModel<String>();
    /**
     * Shows the labels only; an index here equals the command's index in the model, because
     * setModel adds the labels in the model's order.
     */
    private final JList<String> commandList = new JList<String>(listModel);
    private final JPanel parameterPanel = new JPanel(new GridLayout(0, 2, 6, 4));
    /**
     * One field per parameter of the selected command, in the order DefaultCVModel.getParameters
     * gives them; send pairs field i with parameter definition i.
     */
    private final List<JTextField> parameterFields = new ArrayList<JTextField>();
    /**
     * A single space keeps the label's height in the layout while no message is shown.
     */
    private final JLabel status = new JLabel(" ");
    private final JButton sendButton = new JButton(LangStringResources.getString("CommandView.Send"));
    /**
     * The reply to the last send, kept even when it carries an error.
     */
    private Command lastReply;

    public CommandView(String reference)
    {
        super(new BorderLayout(8, 8));
        this.reference = reference;
        setName("CommandView");
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        add(new JLabel(LangStringResources.getString("CommandView.Title") + " " + reference), BorderLayout.NORTH);
        // Single selection, because selected() reads only one index.
        commandList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        commandList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Skips the intermediate events of a drag so the parameter fields are rebuilt once
                // for each settled selection.
                if (!e.getValueIsAdjusting())
                {
                    showParameters();
                }
            }
        });
        JScrollPane sp = new JScrollPane(commandList);
        sp.setPreferredSize(new java.awt.Dimension(220, 160));
        add(sp, BorderLayout.WEST);
        JPanel center = new JPanel(new BorderLayout());
        center.add(parameterPanel, BorderLayout.NORTH);
        add(center, BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        south.add(status, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(sendButton);
        south.add(buttons, BorderLayout.EAST);
        add(south, BorderLayout.SOUTH);
        // Stays disabled until showParameters finds a selected command.
        sendButton.setEnabled(false);
        sendButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Only a send the server accepted closes anything; on failure the view stays open
                // with the reason in the status line.
                if (send())
                {
                    Window w = SwingUtilities.getWindowAncestor(CommandView.this);
                    // Only a dialog, such as the one createDialog builds, is closed; a view placed
                    // in another window stays open.
                    if (w instanceof JDialog)
                    {
                        w.dispose();
                    }
                }
            }
        });
    }

    public String getReference() { return reference; }

    /** The attribute whose commands are shown, or null for the item's. */
    public void setPropertyId(Integer propertyId) { this.propertyId = propertyId; }
    public String getPropertyId() { return propertyId == null ? null : propertyId.toString(); }
    public boolean hasPropertyId() { return propertyId != null; }

    public void setError(com.rennovio.domain.core.Error error)
    {
        this.error = error;
        status.setText(error == null ? " " : error.getContent());
    }

    public com.rennovio.domain.core.Error getError() { return error; }

    /** Asks the director for the item's commands (the model is set when this returns). */
    public void loadCommandData()
    {
        // Listeners act before this returns; the director answers by reading the commands and
        // calling setModel.
        fireComponentChangedEvent(new GetCommandViewEvent(this));
    }

    /** Shows the commands of the model. */
    public void setModel(DefaultCVModel model, int itemCategory)
    {
        this.model = model;
        this.itemCategory = itemCategory;
        // Emptying the list drops its selection, so setSelectedIndex below always fires a
        // selection event.
        listModel.clear();
        if (model != null)
        {
            for (Command c : model.getCommands())
            {
                listModel.addElement(DefaultCVModel.getLabel(c));
            }
        }
        if (!listModel.isEmpty())
        {
            // Selecting the first command fires the list listener, which builds that command's
            // parameter fields.
            commandList.setSelectedIndex(0);
        }
        else if (error == null)
        {
            // Shown only when there is no error, so a reported error stays visible in the status
            // line.
            status.setText(LangStringResources.getString("CommandView.NoCommands"));
        }
        // Also called directly because an empty list fires no selection event; this clears the old
        // fields and disables Send.
        showParameters();
    }

    public DefaultCVModel getModel() { return model; }
    public int getItemCategory() { return itemCategory; }

    /** @return true when the item takes no command */
    public boolean isNoCommands()
    {
        // True before any model is set, as well as for an item without commands.
        return model == null || model.getCommandCount() == 0;
    }

    public JList<String> getCommandList() { return commandList; }
    public List<JTextField> getParameterFields() { return parameterFields; }

    private Command selected()
    {
        int i = commandList.getSelectedIndex();
        // Gives null when nothing is selected (index -1) and for an index past the model's
        // commands, so callers need only a null check.
        return model == null || i < 0 || i >= model.getCommandCount() ? null : model.getCommand(i);
    }

    private void showParameters()
    {
        // The panel and the field list are cleared together so the fields stay aligned with the
        // new command's parameters.
        parameterPanel.removeAll();
        parameterFields.clear();
        Command c = selected();
        if (c != null)
        {
            for (Parameter p : DefaultCVModel.getParameters(c))
            {
                // Each field starts with the parameter's current value as text and is 12 columns
                // wide.
                JTextField f = new JTextField(DefaultCVModel.valueText(p.getData()), 12);
                parameterFields.add(f);
                parameterPanel.add(new JLabel(LangStringResources.getString("CommandView.Parameter") + " " + p.getId()));
                parameterPanel.add(f);
            }
        }
        // Send is enabled for any selected command, including one without parameters.
        sendButton.setEnabled(c != null);
        // The panel's children changed after layout, so it is laid out and painted again.
        parameterPanel.revalidate();
        parameterPanel.repaint();
    }

    /**
     * Sends the command picked, with the parameter values entered, to the item.
     *
     * @return true when the server took it
     */
    public boolean send()
    {
        Command c = selected();
        if (c == null)
        {
            return false;
        }
        // A fresh request carries only the command's id and the entered parameters, so the model's
        // command is left unchanged.
        Command request = new Command();
        request.setId(c.getId());
        List<Parameter> params = new ArrayList<Parameter>();
        List<Parameter> defs = DefaultCVModel.getParameters(c);
        // Walks the definitions by index and reads the field at the same index, which relies on
        // showParameters having built the fields in this order.
        for (int i = 0; i < defs.size(); i++)
        {
            Parameter p = new Parameter();
            p.setId(defs.get(i).getId());
            try
            {
                // The typed text is converted against the definition's current data.
                p.setData(DefaultCVModel.valueOf(defs.get(i).getData(), parameterFields.get(i).getText()));
            }
            catch (NumberFormatException e)
            {
                // The first value that fails conversion stops the send before anything reaches the
                // item, and the status line quotes the bad text.
                status.setText(LangStringResources.getString("CommandView.InvalidValue") + " " + parameterFields.get(i).getText());
                return false;
            }
            params.add(p);
        }
        // A command without parameters goes out with no parameter list at all.
        if (!params.isEmpty())
        {
            ParameterList pl = new ParameterList();
            pl.setParameter(params);
            request.setParameters(pl);
        }
        SendCommandDirectable d = MetasysComponentFactory.instance().createSendCommandDirectable();
        d.setReference(reference);
        d.setCommand(request);
        try
        {
            d.sendTheCommand();
        }
        catch (RuntimeException e)
        {
            logger.error("Unable to send command " + c.getId() + " to " + reference, e);
            status.setText(e.getMessage());
            return false;
        }
        // Stored before the error check, so getLastReply also returns a rejected reply.
        lastReply = d.getReturnValue();
        if (lastReply != null && lastReply.getError() != null)
        {
            status.setText(lastReply.getError().getContent());
            return false;
        }
        status.setText(LangStringResources.getString("CommandView.Sent"));
        // True only when a reply came back without an error.
        return lastReply != null;
    }

    /** @return the server's answer to the last command sent, or null */
    public Command getLastReply() { return lastReply; }

    /** @return a dialog over the component's window holding this view */
    public JDialog createDialog(Component parent)
    {
        // No parent gives an ownerless dialog; a window parent owns the dialog directly; any other
        // component lends its window ancestor.
        Window owner = parent == null ? null : (parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent));
        // Application-modal, so showing the dialog blocks until it closes, whether through Send or
        // by the user.
        JDialog dlg = new JDialog(owner, LangStringResources.getString("CommandView.Title") + " " + reference, java.awt.Dialog.ModalityType.APPLICATION_MODAL);
        // A Swing component has one parent, so adding the view here takes it out of any container
        // that held it.
        dlg.getContentPane().add(this);
        dlg.pack();
        dlg.setLocationRelativeTo(parent);
        return dlg;
    }

    public void addComponentChangedListener(ComponentChangedListener l) { helper.addComponentChangedListener(l); }
    public void removeComponentChangedListener(ComponentChangedListener l) { helper.removeComponentChangedListener(l); }
    public void fireComponentChangedEvent(EventObject e) { helper.fireComponentChangedEvent(e); }

    public void cleanUp()
    {
        // Drops the listeners and the commands; the list stays empty until setModel is called
        // again.
        helper.cleanUp();
        listModel.clear();
        model = null;
    }
}
