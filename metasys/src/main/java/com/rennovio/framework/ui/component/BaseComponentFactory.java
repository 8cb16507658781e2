package com.rennovio.framework.ui.component;

import javax.swing.BoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JSlider;

import com.rennovio.framework.i18n.LangStringResources;

/**
 * Makes the plain components of the client (buttons, sliders, the object chooser) and hands the
 * directable ones the director as listener.
 */
public class BaseComponentFactory implements ComponentFactory
{
    private ComponentChangedListener listener;

    public void setComponentChangedListener(ComponentChangedListener listener)
    {
        this.listener = listener;
    }

    public ComponentChangedListener getComponentChangedListener()
    {
        return listener;
    }

    /** Registers the director with a directable component and returns it. */
    protected <T> T direct(T component)
    {
        if (component instanceof DirectableComponent && listener != null)
        {
            ((DirectableComponent) component).addComponentChangedListener(listener);
        }
        return component;
    }

    public JButton createJciButton()
    {
        return new JButton();
    }

    /** @param key the language-string key of the button's text */
    public JButton createJciButton(String key)
    {
        return new JButton(LangStringResources.getString(key));
    }

    /** @return an icon button whose icon the caller sets */
    public JButton createJciIconButton()
    {
        return createJciIconButton(null);
    }

    public JButton createJciIconButton(javax.swing.Icon icon)
    {
        JButton b = new JButton(icon);
        b.setBorderPainted(false);
        b.setContentAreaFilled(false);
        return b;
    }

    public JSlider createJciSlider(BoundedRangeModel model)
    {
        return new JSlider(model);
    }

    public ObjectRefSelectionPane createObjectRefSelectionPane()
    {
        return new ObjectRefSelectionPane(null);
    }

    public ObjectRefSelectionPane createObjectRefSelectionPane(String rootReference)
    {
        return new ObjectRefSelectionPane(rootReference);
    }

    public DirectableComponent createClientPropertyManager()
    {
        return ClientPropertyManager.getInstance();
    }
}
