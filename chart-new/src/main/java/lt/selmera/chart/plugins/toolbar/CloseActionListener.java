/*
 * Forwards any action event, such as a click on the dialog's close button, to the dialog's
 * abstract close().
 */
package lt.selmera.chart.plugins.toolbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseActionListener implements ActionListener {
    CloseActionListener(ToolbarDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent ev) {
        this.dialog.close();
    }
    final ToolbarDialog dialog;
}
