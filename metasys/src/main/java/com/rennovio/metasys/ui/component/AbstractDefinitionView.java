package com.rennovio.metasys.ui.component;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

import com.rennovio.framework.image.IconResources;
import com.rennovio.framework.ui.component.BaseComponentFactorySingleton;
import com.rennovio.framework.ui.component.EditModePanel;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.component.extensionviewer.AbstractExtensionView;
import com.rennovio.metasys.ui.component.security.SecurityConstants;

/**
 * The base of the definition editors (an equipment definition's points): a main panel the subclass
 * fills, the Edit / Save / Cancel buttons and a panel of add / remove buttons for its table rows.
 * Edit is offered only to a user who may modify items of the view's category.
 */
public abstract class AbstractDefinitionView extends AbstractExtensionView
{
    private static final long serialVersionUID = 1L;

    protected JPanel mainPanel = new JPanel(new BorderLayout());
    protected EditModePanel editModePanel = new EditModePanel();
    protected JPanel addRemovePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    protected JButton addBtn;
    protected JButton rmvBtn;

    protected AbstractDefinitionView(String name, int viewId, boolean readOnly, String reference, int category)
    {
        super(name, viewId, readOnly, reference, category);
        setLayout(new BorderLayout());
    }

    /** Makes the add and remove buttons (with their tool tips) and puts them in the add / remove panel. */
    protected void initializeAddRemoveButtons(String addToolTip, String removeToolTip)
    {
        addBtn = BaseComponentFactorySingleton.instance().createJciIconButton(IconResources.getIcon("datafilter.add"));
        addBtn.setToolTipText(addToolTip);
        addBtn.setName("add");
        rmvBtn = BaseComponentFactorySingleton.instance().createJciIconButton(IconResources.getIcon("datafilter.remove"));
        rmvBtn.setToolTipText(removeToolTip);
        rmvBtn.setName("remove");
        addRemovePanel.add(addBtn);
        addRemovePanel.add(rmvBtn);
    }

    /** @return true when the logged-in user may modify items of this view's category */
    protected boolean isEditAuthorized()
    {
        return MetasysProperties.userAuthorizationRecord != null
                && MetasysProperties.userAuthorizationRecord.getPermissionForAction(getCategory(),
                        SecurityConstants.MODIFY_ITEM_ACTION_ID);
    }

    /** Takes the Edit button away from a user who may not modify the item. */
    protected void disableEditIfAuthorizationFails()
    {
        if (isReadOnly() || !isEditAuthorized())
        {
            editModePanel.disableEditButton();
        }
    }
}
