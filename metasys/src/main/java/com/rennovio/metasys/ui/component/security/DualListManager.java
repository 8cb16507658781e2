/*
 * Two Swing lists side by side, each backed by its own DefaultListModel, with an add button that
 * moves the selection from list 1 to list 2 and a remove button that moves it back. Both buttons
 * go through move, which asks the optional validator about each item, shows any collected refusal
 * once, and tells the parent about a change only when at least one item moved. Initial filling and
 * every move both place items through insert, so a subclass that overrides insert controls the
 * order in both cases.
 */
package com.rennovio.metasys.ui.component.security;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Two lists side by side (available | assigned) with buttons that move the selected items across.
 * Each move can be checked by a DualListManagerActionValidator and tells the parent container that
 * something changed.
 */
public class DualListManager<T> extends JPanel
{
    private static final long serialVersionUID = 1L;

    private final ParentContainer parent;
    private final JLabel label1 = new JLabel();
    private final JLabel label2 = new JLabel();
    protected final DefaultListModel<T> model1 = new DefaultListModel<T>();
    protected final DefaultListModel<T> model2 = new DefaultListModel<T>();
    private final JList<T> list1 = new JList<T>(model1);
    private final JList<T> list2 = new JList<T>(model2);
    /**
     * The button captions are placeholders that setAddButtonText and setRemoveButtonText can
     * replace.
     */
    private final JButton addButton = new JButton("->");
    private final JButton removeButton = new JButton("<-");
    /**
     * Null means every item may move.
     */
    private DualListManagerActionValidator validator;

    public static <T> DualListManager<T> createNormal(ParentContainer parent)
    {
        return new DualListManager<T>(parent);
    }

    /**
     * Protected so that callers use createNormal and subclasses can extend the panel.
     */
    protected DualListManager(ParentContainer parent)
    {
        super(new BorderLayout());
        this.parent = parent;
        JPanel buttons = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // With gridx fixed at 0 and gridy left relative, the two buttons stack in one column, 4 px
        // apart on each side.
        c.gridx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(4, 4, 4, 4);
        buttons.add(addButton, c);
        buttons.add(removeButton, c);
        addButton.addActionListener(e -> move(list1, model1, model2, true));
        removeButton.addActionListener(e -> move(list2, model2, model1, false));

        // The grid gives each list an equal half of the width, with a 4 px gap between them.
        JPanel lists = new JPanel(new GridLayout(1, 2, 4, 0));
        lists.add(column(label1, list1));
        lists.add(column(label2, list2));
        add(lists, BorderLayout.CENTER);
        add(buttons, BorderLayout.EAST);
    }

    private static JPanel column(JLabel label, JList<?> list)
    {
        JPanel p = new JPanel(new BorderLayout());
        p.add(label, BorderLayout.NORTH);
        p.add(new JScrollPane(list), BorderLayout.CENTER);
        return p;
    }

    /**
     * Moves the selected items of one list to the other; items the validator refuses stay.
     */
    void move(JList<T> from, DefaultListModel<T> fromModel, DefaultListModel<T> toModel, boolean adding)
    {
        // Clearing first means the message shown afterwards covers only this move.
        if (validator != null)
        {
            validator.clearErrorMessage();
        }
        boolean moved = false;
        // getSelectedValuesList returns a separate list, so removing items from the model inside
        // the loop does not disturb the iteration. For example, with three items selected and one
        // refused, two move, one stays selected, and one dialog appears.
        for (T item : from.getSelectedValuesList())
        {
            boolean ok = validator == null
                    || (adding ? validator.validateTransferFromList1(item) : validator.validateTransferFromList2(item));
            if (ok)
            {
                // removeElement drops the first equal element, so of two equal entries only one
                // leaves per item.
                fromModel.removeElement(item);
                insert(toModel, item);
                moved = true;
            }
        }
        if (validator != null)
        {
            String msg = validator.getErrorMessage();
            if (msg != null && msg.length() > 0)
            {
                JOptionPane.showMessageDialog(this, msg, "", JOptionPane.ERROR_MESSAGE);
            }
        }
        // A move where every item was refused leaves the parent's changed state untouched.
        if (moved && parent != null)
        {
            parent.setChanged(true);
        }
    }

    /** Adds an item at the end; subclasses keep their own order. */
    protected void insert(DefaultListModel<T> model, T item)
    {
        model.addElement(item);
    }

    /**
     * Clears the model first, so each call replaces the contents; null leaves the model empty.
     */
    private void fill(DefaultListModel<T> model, Collection<T> contents)
    {
        model.clear();
        if (contents != null)
        {
            for (T t : contents)
            {
                insert(model, t);
            }
        }
    }

    public void setColumn1Contents(Collection<T> contents) { fill(model1, contents); }
    public void setColumn2Contents(Collection<T> contents) { fill(model2, contents); }

    public Collection<T> getColumn1Contents() { return contents(model1); }
    public Collection<T> getColumn2Contents() { return contents(model2); }

    /**
     * Returns a new list each time, so changes made by the caller do not reach the displayed
     * model.
     */
    private List<T> contents(DefaultListModel<T> model)
    {
        List<T> l = new ArrayList<T>();
        for (int i = 0; i < model.size(); i++)
        {
            l.add(model.get(i));
        }
        return l;
    }

    public void setColumn1Label(String text) { label1.setText(text); }
    public void setColumn2Label(String text) { label2.setText(text); }
    public void setAddButtonText(String text) { addButton.setText(text); }
    public void setRemoveButtonText(String text) { removeButton.setText(text); }
    public void setActionValidator(DualListManagerActionValidator validator) { this.validator = validator; }

    /** the two lists, for the tests and subclasses */
    JList<T> getList1() { return list1; }
    JList<T> getList2() { return list2; }

    /**
     * JPanel.setEnabled does not pass the flag on to its children, so each list and button is
     * switched explicitly.
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        list1.setEnabled(enabled);
        list2.setEnabled(enabled);
        addButton.setEnabled(enabled);
        removeButton.setEnabled(enabled);
    }
}
