/*
 * Edits a role's name and description. The no-argument constructor lays out two labelled fields
 * and fills them from the current group in SecurityDataModel, disabling the name field for the
 * administrator role. The parent-aware constructor additionally marks the parent changed on
 * typing. setModelToUI copies the field text back into a SecurityGroupModel.
 */
package com.rennovio.metasys.ui.component.security;

import com.rennovio.framework.i18n.LangStringResources;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class RolePropertiesPanel extends JPanel
{

	private static final long serialVersionUID = -7505962244258421394L;
    
	/**
	 * Length limits handed to the FixedSizeTextField instances below.
	 */
	private static final int ROLE_NAME_MAX_LENGTH = 256;
    private static final int DESCRIPTION_MAX_LENGTH = 200;
       
    private JLabel roleNameLabel;
    private FixedSizeTextField roleNameField;
    
    private JPanel editPanel;
    
    private JLabel descriptionLabel;
    private FixedSizeTextField descriptionField;

    GridBagLayout gridBagLayout1 = new GridBagLayout();
    
    /**
     * Set only by the package constructor; with the public constructor it stays null and no key
     * listeners are attached.
     */
    private ParentContainer parent = null;
    
    RolePropertiesPanel(ParentContainer parent)
    {
        this();
        this.parent = parent;
        if (parent != null)
        {
            setListeners();
        }
    }
    
    public RolePropertiesPanel()
    {
        setLayout(new BorderLayout());
        
        editPanel = new JPanel();
        editPanel.setLayout(new GridBagLayout());
        
        // Characters handed to the role name field as its invalid set.
        char[] invalidUserNameChars = new char[2];
        invalidUserNameChars[0] = '@';
        invalidUserNameChars[1] = '\\';
        
        roleNameLabel = new JLabel(LangStringResources.getString("security.ui.propertypanel.roleName"));
        roleNameField = new FixedSizeTextField(ROLE_NAME_MAX_LENGTH, invalidUserNameChars); 
        roleNameField.setColumns(20);
        
        descriptionLabel = new JLabel(LangStringResources.getString("security.ui.propertypanel.description"));
        descriptionField = new FixedSizeTextField(DESCRIPTION_MAX_LENGTH);
        descriptionField.setColumns(25);
        
        // Labels go in column 0 with weight 0 and fields in column 1 with weight 2, so extra width
        // goes to the field column; fill NONE keeps each field at its column count.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;

        editPanel.add(roleNameLabel, gbc);
        gbc.gridx = 1;
        gbc.weightx = 2.0;
        editPanel.add(roleNameField, gbc);
        
        gbc.weightx = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 1;
        editPanel.add(descriptionLabel, gbc);
        gbc.weightx = 2.0;
        gbc.gridx = 1;
        editPanel.add(descriptionField, gbc);
        
        add(editPanel, BorderLayout.NORTH);

        setUIToModel();
        
        revalidate();
        repaint();
    }

    
    /**
     * One shared listener flags the parent changed on every key typed in either field, without
     * comparing old and new text.
     */
    private void setListeners()
    {
        KeyAdapter l = new KeyAdapter()
        {
            public void keyTyped(KeyEvent evt)
            {
                parent.setChanged(true);
            }
        };
        
        roleNameField.addKeyListener(l);
        descriptionField.addKeyListener(l);
    }
    
    /**
     * Despite its name, this writes the UI into the model. The name is trimmed, so " Operators "
     * is stored as "Operators", while the description is stored as typed.
     */
    void setModelToUI(SecurityGroupModel model)
    {
        model.setDescription(descriptionField.getText());
        model.setName(roleNameField.getText().trim());
    }

    /**
     * Reads the current group into the fields; called once from the constructor.
     */
    private void setUIToModel()
    {
        SecurityGroupModel model = SecurityDataModel.instance().getCurrentGroup();
        
        roleNameField.setText(model.getName());
        
        // don't allow renaming administrator group
        if (SecurityDataModel.instance().isAdminRole())
        {
            roleNameField.setEnabled(false);
        }
        
        descriptionField.setText(model.getDescription());
    }

}
