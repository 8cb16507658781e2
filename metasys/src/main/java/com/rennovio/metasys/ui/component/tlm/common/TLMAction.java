package com.rennovio.metasys.ui.component.tlm.common;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.ui.component.tlm.data.TLMModel;

/**
 * An action of the trend log view on its records: named and explained by language keys.
 */
public abstract class TLMAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    protected final TLMModel tlmModel;

    /**
     * @param mnemonic the key (KeyEvent code) that picks the action in a menu
     */
    protected TLMAction(TLMModel model, String nameKey, Icon icon, String toolTipKey, int mnemonic) {
        super(LangStringResources.getString(nameKey), icon);
        this.tlmModel = model;
        putValue(SHORT_DESCRIPTION, LangStringResources.getString(toolTipKey));
        putValue(MNEMONIC_KEY, Integer.valueOf(mnemonic));
    }
}
