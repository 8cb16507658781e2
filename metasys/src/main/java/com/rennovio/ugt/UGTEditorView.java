package com.rennovio.ugt;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.BasicView;
import com.rennovio.framework.ui.component.DefaultViewDefinition;
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.framework.util.print.PrintPreview;
import com.rennovio.framework.util.print.PrintUtil;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.tomsawyer.editor.TSEGraphWindow;

/**
 * The view of a UGT graphic: the graph window of the graph-editing toolkit with its tools. The
 * window's cursor follows the tool (JCCursorManager), and "Add selected item" reads the item
 * selected in the navigation tree (JCGetSelectedNodeCmd) and puts it on the graphic. Item > Print and
 * Print preview print the graph window.
 */
public class UGTEditorView extends BasicView
{
    private static final Logger logger = Logger.getLogger(UGTEditorView.class);

    /** The editor's tools; each has a cursor in cursors.properties. */
    static final String[] TOOLS = { "Select", "Pan", "Create", "Link", "Text" };

    private final TSEGraphWindow graphWindow = new TSEGraphWindow();
    private final JPanel items = new JPanel();

    /** @return the editor of the graphic (reference "" when none is shown yet) */
    public static UGTEditorView createUGTEditorView(String reference)
    {
        return new UGTEditorView(new DefaultViewDefinition(reference));
    }

    public UGTEditorView(ViewDefinition definition)
    {
        super(definition);
        graphWindow.setLayout(new BorderLayout());
        graphWindow.setCursorProvider(tool -> JCCursorManager.getCursor(tool, Cursor.DEFAULT_CURSOR));
        items.setLayout(new FlowLayout(FlowLayout.LEFT));
        items.setOpaque(false);
        graphWindow.add(items, BorderLayout.NORTH);

        JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        ButtonGroup group = new ButtonGroup();
        for (final String tool : TOOLS)
        {
            JToggleButton b = new JToggleButton(LangStringResources.getString("ugt.tool." + tool));
            b.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    graphWindow.setCurrentTool(tool);
                }
            });
            group.add(b);
            bar.add(b);
            if (tool.equals(TOOLS[0]))
            {
                b.setSelected(true);
            }
        }
        JButton add = new JButton(LangStringResources.getString("ugt.addSelectedItem"));
        add.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                addSelectedItem();
            }
        });
        bar.add(add);
        add(bar, BorderLayout.NORTH);
        add(graphWindow, BorderLayout.CENTER);
        graphWindow.setCurrentTool(TOOLS[0]);
    }

    public TSEGraphWindow getGraphWindow()
    {
        return graphWindow;
    }

    /**
     * Puts the item selected in the navigation tree on the graphic.
     *
     * @return the selected item's reference, or null when none is selected
     */
    public String addSelectedItem()
    {
        JCGetSelectedNodeCmd cmd = new JCGetSelectedNodeCmd();
        cmd.setTarget(MetasysComponentDirector.getNavFrame());
        try
        {
            cmd.processCommand();
        }
        catch (CommandExecutionException e)
        {
            logger.error("The selected item could not be read", e);
            return null;
        }
        if (cmd.getReference() != null)
        {
            JLabel node = new JLabel(cmd.getReference() + " (" + cmd.getClassId() + ")");
            items.add(node);
            items.revalidate();
            items.repaint();
        }
        return cmd.getReference();
    }

    /** @return the graph window printed on one page, scaled down to fit */
    Printable createPrintable()
    {
        return new Printable()
        {
            public int print(Graphics g, PageFormat pf, int page)
            {
                if (page > 0)
                {
                    return NO_SUCH_PAGE;
                }
                Graphics2D g2 = (Graphics2D) g;
                int w = Math.max(1, graphWindow.getWidth());
                int h = Math.max(1, graphWindow.getHeight());
                double scale = Math.min(1.0, Math.min(pf.getImageableWidth() / w, pf.getImageableHeight() / h));
                g2.translate(pf.getImageableX(), pf.getImageableY());
                g2.scale(scale, scale);
                graphWindow.printAll(g2);
                return PAGE_EXISTS;
            }
        };
    }

    /** Item > Print preview: the graph as it will print. */
    public void onPrintPreview()
    {
        new PrintPreview(createPrintable(), getTitle() == null ? "" : getTitle());
    }

    /** Item > Print: the graph on the printer the user picks. */
    public void onPrintGraph()
    {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(createPrintable(), PrintUtil.getPageFormat());
        if (job.printDialog())
        {
            try
            {
                job.print();
            }
            catch (PrinterException e)
            {
                logger.error("Unable to print the graphic", e);
            }
        }
    }

    /** A view that only shows why the graphic can't be shown. */
    public class ErrorView extends BasicView
    {
        public ErrorView(String message)
        {
            super(UGTEditorView.this.getViewDefinition());
            add(new JLabel(message, SwingConstants.CENTER), BorderLayout.CENTER);
        }
    }
}
