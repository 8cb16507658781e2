/*
 * Copies the table's selected trend data to the clipboard when triggered. It first pushes the
 * table's current selection into the model, then has the model copy it. Nothing happens when the
 * model holds no trend data.
 */
package com.rennovio.metasys.ui.component.tlm.table.action;

import com.rennovio.metasys.ui.component.tlm.common.TLMAction;
import com.rennovio.metasys.ui.component.tlm.data.TLMModel;
import com.rennovio.metasys.ui.component.tlm.table.TLMTable;

import java.awt.event.ActionEvent;

public class CopyAction extends TLMAction {

    // Action Attributes
    private static final String NAME = "trendviewer.copytoclipboard";
    /**
     * NAME and TOOL_TIP are keys handed to the TLMAction superclass, together with a null icon
     * argument.
     */
    private static final String TOOL_TIP = "trendviewer.copytoclipboard.tooltip";
    
    // Data Object
    private final TLMTable table;
    
    public CopyAction(TLMModel model, TLMTable table) {
        super(model, NAME, null, TOOL_TIP, 8);
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!tlmModel.getTLMData().isEmpty()) {
            table.updateSelectionData();
            tlmModel.copySelectionDataToClipboard();
        }
    }
    
}
