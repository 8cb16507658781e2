/*
 * A BorderLayout panel with a menu bar in the north and content in the centre. detach records the
 * parent, the panel's z-order index and its BorderLayout constraint, takes the panel out and puts
 * it into a new JFrame. attach, reached from the toggle button or from closing that window, puts
 * the panel back where it was. The three home fields are shared state: detach writes them and
 * attach reads them. The panel counts as detached exactly while detachedFrame is set.
 */
package com.rennovio.framework.ui.component;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * A panel with a title bar and content that its detach button moves into a window of its own and back.
 */
public class DetachablePanel extends JPanel
{
    private JMenuBar menuBar;
    private Container content;
    private JButton detachButton;
    private JFrame detachedFrame;
    private Container homeParent;
    /**
     * -1 means no recorded position; Container.add with index -1 appends at the end.
     */
    private int homeIndex = -1;
    private Object homeConstraints;

    public DetachablePanel()
    {
        super(new BorderLayout());
    }

    public void setJMenuBar(JMenuBar bar)
    {
        // Only the previous bar is removed, so the north region never holds two bars.
        if (menuBar != null)
        {
            remove(menuBar);
        }
        menuBar = bar;
        add(bar, BorderLayout.NORTH);
    }

    public JMenuBar getJMenuBar()
    {
        return menuBar;
    }

    public void setContent(Container c)
    {
        if (content != null)
        {
            remove(content);
        }
        content = c;
        // A null content leaves the centre empty.
        if (c != null)
        {
            add(c, BorderLayout.CENTER);
        }
        revalidate();
        repaint();
    }

    public Container getContent()
    {
        return content;
    }

    public boolean isDetached()
    {
        return detachedFrame != null;
    }

    protected JButton getDetachButton()
    {
        if (detachButton == null)
        {
            // Built on first request and reused, so one listener toggles between detach and
            // attach.
            detachButton = new JButton("^");
            detachButton.setMargin(new java.awt.Insets(0, 2, 0, 2));
            detachButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if (isDetached())
                    {
                        attach();
                    }
                    else
                    {
                        detach();
                    }
                }
            });
        }
        return detachButton;
    }

    public void detach()
    {
        homeParent = getParent();
        if (homeParent != null)
        {
            // For a Container the z-order is the component's position in its list: as the parent's
            // second child the panel gets 1 and goes back to position 1.
            homeIndex = homeParent.getComponentZOrder(this);
            LayoutManager layout = homeParent.getLayout();
            // Only a BorderLayout gives a constraint back, such as CENTER; under any other layout
            // the panel is re-added with a null constraint.
            homeConstraints = layout instanceof BorderLayout ? ((BorderLayout) layout).getConstraints(this) : null;
            homeParent.remove(this);
            homeParent.revalidate();
            homeParent.repaint();
        }
        detachedFrame = new JFrame();
        detachedFrame.getContentPane().add(this);
        // Closing the window re-attaches the panel, so it is not lost with the window.
        detachedFrame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                attach();
            }
        });
        detachedFrame.pack();
        detachedFrame.setVisible(true);
    }

    public void attach()
    {
        // When the panel is not detached, nothing happens.
        if (detachedFrame == null)
        {
            return;
        }
        detachedFrame.getContentPane().remove(this);
        detachedFrame.dispose();
        // Cleared before re-adding, so isDetached is false once the panel is back.
        detachedFrame = null;
        if (homeParent != null)
        {
            // If the parent has fewer children now, the saved index could be out of range: with
            // homeIndex 3 and 2 children, -1 is used and the panel is appended.
            int index = homeIndex <= homeParent.getComponentCount() ? homeIndex : -1;
            homeParent.add(this, homeConstraints, index);
            homeParent.revalidate();
            homeParent.repaint();
        }
    }
}
