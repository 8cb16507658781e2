package com.rennovio.metasys.ui.wizard;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.IDisposable;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * This is the abstract superclass of the pages of the
 * Select Devices Wizard.
 *
 * Each page reports validation changes to its owner.
 */
public abstract class AbstractSelectDevicesPage extends JPanel implements ISelectDevicesPage, ChildListener, IDisposable {

	private static final Logger logger = Logger.getLogger(AbstractSelectDevicesPage.class);


	private ChildListener owner;

	/**
	 * Starts false, so a first validateItem() that returns true notifies the owner.
	 */
	protected boolean isValid = false;


	/**
	 * Constructor for the given owner.
	 * @param owner   The panel that owns this page.
	 */
	public AbstractSelectDevicesPage(ChildListener owner) {
		this.owner = owner;
	}

	/**
	 * Call this when validation might have changed.
	 * The owner's updateValidation is called only when validation actually changes.
	 */
	public void updateValidation() {
		logger.info(new StringBuffer(LangStringResources.getString("loadWizard.updateValidation")));
		// The previous state is kept so the owner hears only about a transition. Repeated calls
		// with the same result do not notify it.
		boolean isValid = this.isValid;
		this.isValid = validateItem();
		if (this.isValid != isValid) {			// only do the call if there is a change
			owner.updateValidation();
		}
	}

}
