/*
 * A view of a trend log multiple object that shows its records from the last day in a TLMTable
 * backed by a TLMModel. Each time the view is shown, or Refresh is pressed, refresh sends an
 * asynchronous request through the dispatcher and keeps the returned token in pending. Replies
 * come back through replyReceived, which moves the update onto the Swing event thread and ignores
 * replies whose source is not the pending token. prepareForDelete detaches the view from the
 * dispatcher.
 */
package com.rennovio.metasys.ui.component.tlm;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import com.rennovio.bacnet.BACnetDate;
import com.rennovio.bacnet.BACnetTime;
import com.rennovio.bacnet.ObjectIdentifier;
import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.BasicView;
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.metasys.ui.component.tlm.data.TLMModel;
import com.rennovio.metasys.ui.component.tlm.dispatcher.DefaultTLMDispatcher;
import com.rennovio.metasys.ui.component.tlm.dispatcher.TLMDispatcher;
import com.rennovio.metasys.ui.component.tlm.dispatcher.TLMDispatcherEvent;
import com.rennovio.metasys.ui.component.tlm.dispatcher.TLMDispatcherListener;
import com.rennovio.metasys.ui.component.tlm.table.TLMTable;
import com.rennovio.metasys.ui.component.tlm.table.action.CopyAction;

/**
 * The view of a trend log multiple object: its records of the last day, asked of the device
 * through the trend log dispatcher each time the view shows (or Refresh is pressed).
 */
public class TLMView extends BasicView implements TLMDispatcherListener
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(TLMView.class);

    /** The BACnet object type of a trend log multiple. */
    static final int TREND_LOG_MULTIPLE = 27;
    /** The time the records shown reach back. */
    static final long SPAN_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * The table and the Copy action share this one model, so copying acts on the rows that are
     * shown.
     */
    private final TLMModel model = new TLMModel();
    private final TLMTable table = new TLMTable(model);
    private final JLabel status = new JLabel(" ");
    private final TLMDispatcher dispatcher = new DefaultTLMDispatcher();
    /**
     * This holds the token of the latest request. A reply is used only when it comes from this
     * token, or when no request has been recorded yet.
     */
    private Object pending;

    public TLMView(ViewDefinition definition)
    {
        super(definition);
        setTitle(definition.getTitle());
        setLayout(new BorderLayout());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(new JButton(new CopyAction(model, table)));
        JButton refresh = new JButton(LangStringResources.getString("tlm.refresh"));
        refresh.addActionListener(e -> refresh());
        buttons.add(refresh);
        add(buttons, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);
        // This listener stays registered for the life of the view and is removed in
        // prepareForDelete.
        dispatcher.addDispatcherListener(this);
    }

    public TLMModel getModel()
    {
        return model;
    }

    public void prepareForShow()
    {
        // Every show sends a new request, so the records are reloaded each time the view appears.
        refresh();
    }

    /** Asks the device for the log's records of the last day. */
    public void refresh()
    {
        Calendar to = Calendar.getInstance();
        // The clone keeps both ends on the same calendar. SPAN_MILLIS is 86,400,000, so a request
        // made at 12:00 covers 12:00 the previous day up to now.
        Calendar from = (Calendar) to.clone();
        from.setTimeInMillis(to.getTimeInMillis() - SPAN_MILLIS);
        try
        {
            // The reference is parsed first, so a malformed reference fails before a task is
            // registered or the status says reading.
            FullyQualifiedReference ref = FullyQualifiedReference.parse(getReference());
            dispatcher.registerTask();
            status.setText(LangStringResources.getString("tlm.reading"));
            // the device finds the log by its reference; the identifier's instance is not known here
            pending = dispatcher.OSSendAsynchToDevice(new ObjectIdentifier(TREND_LOG_MULTIPLE, 0), ref, new BACnetDate(from),
                    new BACnetTime(from), new BACnetDate(to), new BACnetTime(to));
        }
        catch (Exception e)
        {
            // Any failure, including a rejected send, is logged and its message shown. pending
            // then keeps its earlier token.
            logger.error("Trend log " + getReference(), e);
            status.setText(e.getMessage());
        }
    }

    public void replyReceived(final TLMDispatcherEvent evt)
    {
        // The table model and label are Swing components, so they are updated on the event
        // dispatch thread.
        SwingUtilities.invokeLater(() -> {
            // A reply to an older request, whose source differs from the latest token, is dropped.
            if (pending != null && !pending.equals(evt.getSource()))
            {
                return;
            }
            if (evt.getReply() != null)
            {
                model.setTLMData(evt.getReply().getSamples());
                // The status shows the model's row count after the new samples are set, followed
                // by the records text.
                status.setText(model.getRowCount() + " " + LangStringResources.getString("tlm.records"));
            }
            else
            {
                // With no reply, the event's exception message is shown and the table keeps its
                // previous records.
                status.setText(evt.getException().getMessage());
            }
        });
    }

    public boolean prepareForDelete()
    {
        // The listener is removed first, so no reply reaches the view once it is being deleted;
        // the base class's answer is then returned.
        dispatcher.removeDispatcherListener(this);
        dispatcher.deregisterTask();
        return super.prepareForDelete();
    }
}
