package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.DisposableUtil;
import com.rennovio.framework.ui.component.ComponentChangedListener;
import com.rennovio.framework.ui.component.DirectableComponent;
import com.rennovio.framework.ui.component.DirectableComponentHelper;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.component.event.InsertSiteEvent;
import com.rennovio.metasys.ui.wizard.WizardUtil;
import com.rennovio.metasys.ui.wizard.archive.NewArchiveWizard;

import java.util.EventObject;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * User interface command to create a new archive via a wizard.
 * 
 */
public class CreateArchiveCmd extends AbstractCommand implements
		DirectableComponent
{

	/** Helper object */
	private DirectableComponentHelper componentHelper = null;

	/**
	 * Default constructor.
	 */
	public CreateArchiveCmd()
	{
		// This helper holds the listeners, so it must exist before any add, remove or fire call.
		setComponentHelper(new DirectableComponentHelper());
	}

	/**
	 * Execute the command
	 * 
	 * @throws CommandExecutionException
	 */
	public void execute() throws CommandExecutionException
	{

		NewArchiveWizard wizard = new NewArchiveWizard();
		// The dialog is parented to the frame that holds the main root pane, so it opens over the
		// application window.
		JDialog dlg = wizard.startWizard(JOptionPane
				.getFrameForComponent(MetasysProperties.metasysFrameRootPane),
				LangStringResources.getString("NewArchiveWizard.Title"));
		// Read before any disposal so it reflects how the wizard ended.
		boolean wasCanceled = wizard.getWasCancelled();

		// dispose the wizard dialog
		if (dlg != null)
			dlg.dispose();

		// Stop here if the wizard was cancelled
		if (wasCanceled)
		{
			// The wizard is disposed on this path and again after the prompt below, so every exit
			// releases it.
			DisposableUtil.dispose(wizard);
			return;
		}

		// Prompt users if they want to create a new site
		int retVal = WizardUtil.displayQuestionBox(
				null, // default parent component
				LangStringResources.getString("CreateArchiveWizard.CreateSite"),
				LangStringResources
						.getString("CreateArchiveWizard.CreateSiteTitle"));

		// Display wizard if they want to create a new site
		if (retVal == 0)
		{
			// A reply of 0 is taken as yes. Listeners receive the InsertSiteEvent before the
			// wizard is disposed.
			fireComponentChangedEvent(new InsertSiteEvent(this));
		}
		DisposableUtil.dispose(wizard);

	}

	/**
	 * Add ComponentChangedListener.
	 * 
	 * @param l
	 *            the listener to add.
	 */
	public void addComponentChangedListener(ComponentChangedListener l)
	{
		getComponentHelper().addComponentChangedListener(l);
	}

	/**
	 * Fire a representative events.
	 * 
	 * @param evt
	 *            the event that occurred
	 */
	public void fireComponentChangedEvent(EventObject evt)
	{
		getComponentHelper().fireComponentChangedEvent(evt);
	}

	/**
	 * Remove a listener.
	 * 
	 * @param l
	 *            the listener to remove.
	 */
	public void removeComponentChangedListener(ComponentChangedListener l)
	{
		getComponentHelper().removeComponentChangedListener(l);
	}

	private DirectableComponentHelper getComponentHelper()
	{
		return componentHelper;
	}

	private void setComponentHelper(DirectableComponentHelper componentHelper)
	{
		this.componentHelper = componentHelper;
	}
}
