package com.rennovio.metasys.ui.wizard;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.wizard.AbstractMultiStepItem;
import com.rennovio.framework.ui.wizard.LayoutInfo;
import com.rennovio.framework.ui.wizard.MultiStepUI;
import com.rennovio.framework.ui.wizard.StepTransitionEvent;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Wizard step that shows a bitmap.
 * @see com.rennovio.framework.ui.wizard.AbstractMultiStepItem
 */
public class BitmapItem extends AbstractMultiStepItem implements MultiStepUI {
    
    private static final Logger LOGGER = Logger.getLogger(BitmapItem.class);
    
    private JLabel itemLabel = null; 
    private JPanel uiComponent = null;
    
    /**
     * Creates the item with the bitmap loaded from the given resource, if it exists.
     * @param layoutInfo
     * @param bitmapURL
     */
    public BitmapItem(LayoutInfo layoutInfo, String bitmapURL) {
        super();
        
        itemLabel = new JLabel();
        if (bitmapURL != null){
            // A missing resource leaves the label without an icon instead of failing. The path is
            // resolved relative to this class, as Class.getResource does.
            if (getClass().getResource(bitmapURL) != null) {
                itemLabel.setIcon(new ImageIcon(getClass().getResource(bitmapURL)));
            }
        }
        // The layout is handed to the superclass only after the label exists.
        super.setLayout(layoutInfo);
    }

    /**
     * Creates the panel holding the bitmap label.
     * @see com.rennovio.framework.ui.wizard.AbstractMultiStepItem#initialize()
     */
    public void initialize(){
        if(LOGGER.isInfoEnabled()){
            LOGGER.info(new StringBuffer("initialize").toString());
        }

        // A new panel is built on each call, so calling initialize again replaces the earlier
        // component.
        uiComponent = new JPanel();

        uiComponent.add(itemLabel, BorderLayout.CENTER);
    }

    /**
     * @see com.rennovio.framework.ui.wizard.MultiStepUI#getUIComponent()
     */
    public Component getUIComponent() {
        if(LOGGER.isInfoEnabled()){
            LOGGER.info(new StringBuffer("getUIComponent").toString());
        }
        // called after initialization, so assume it exists
        if(uiComponent == null) {
            throw new RuntimeException(LangStringResources.getString("BitmapItem.NullUI"));
        }
        return uiComponent;
    }

    /**
     * No limit
     * @see com.rennovio.framework.ui.wizard.MultiStepUI#getJumpLimit()
     */
    public int getJumpLimit() {
        // -1 is the value this item uses for no limit.
        return -1;
    }
    
    /**
     * Always allows finishing.
     * @see com.rennovio.framework.ui.wizard.MultiStepUI#finish(com.rennovio.framework.ui.wizard.StepTransitionEvent)
     */
    public boolean finish(StepTransitionEvent event) {
        return true;
    }
    
    /**
     * No jump limit, so ignore this call.
     * @see com.rennovio.framework.ui.wizard.MultiStepUI#setJumpLimit(int)
     */
    public void setJumpLimit(int jumpLimit) {
        // ignore call
    }

    /**
     * No help for this page.
     * @see com.rennovio.framework.ui.wizard.MultiStepUI#help(int)
     */
    public void help(int jumped) {
    }
    
    /**
     * Close, nothing to do.
     * @see com.rennovio.framework.ui.wizard.MultiStepUI#close()
     */
    public void close() {
    }
    
    /**
     * This 'virtual' page is not related to user data, ignore reset.
     * @see com.rennovio.framework.ui.wizard.MultiStepUI#resetData()
     */
    public void resetData() {
        // This 'virtual' page is not related to user data, ignore reset.
    }

    
    /**
     * @see com.rennovio.framework.ui.wizard.MultiStepUI#cancel(com.rennovio.framework.ui.wizard.StepTransitionEvent)
     */
    public void cancel(StepTransitionEvent e) {
        // nothing to cancel
    }

    
    /**
     * @see com.rennovio.framework.ui.wizard.MultiStepUI#move(com.rennovio.framework.ui.wizard.StepTransitionEvent)
     */
    public void move(StepTransitionEvent e) {
        // nothing to do on move
    }


    /**
     * @see com.rennovio.framework.ui.wizard.AbstractMultiStepItem#cleanUp()
     */
    public void cleanUp(){
        // The null check lets cleanUp be called more than once. The label itself is kept.
        if (uiComponent != null){
            uiComponent.removeAll();
            uiComponent = null;
        }
        super.cleanUp();
    }
}
