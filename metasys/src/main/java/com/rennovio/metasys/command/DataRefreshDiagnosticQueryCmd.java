/*
 * Opens a diagnostic query viewer in the current layout's default display panel and makes that
 * panel the active selection. The target must be a MultipleTargetComponentMap that carries both
 * the display frame and the selection manager.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.DisplayFrame;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.SelectionManager;
import com.rennovio.framework.ui.component.Viewer;
import com.rennovio.metasys.ui.component.MultipleTargetComponentMap;

import org.apache.log4j.Logger;

/**
 * Opens the diagnostic query viewer in the default display panel.
 * 
 */
public class DataRefreshDiagnosticQueryCmd extends AbstractCommand
{
	/** Logger for this class */
	private static final Logger cat = Logger
			.getLogger(DataRefreshDiagnosticQueryCmd.class);

	/**
	 * Default constructor
	 */
	public DataRefreshDiagnosticQueryCmd()
	{
	}

	/**
	 * Execute command
	 */
	public void execute() throws CommandExecutionException
	{
		MultipleTargetComponentMap targetMap = (MultipleTargetComponentMap) this
				.getTarget();
		final DisplayFrame f = (DisplayFrame) targetMap
				.get(MultipleTargetComponentMap.DISPLAY_FRAME);
		// When the layout has no default display panel, the method does nothing.
		DisplayPanel p = f.getCurrentLayout().getDefaultDisplayPanel();
		SelectionManager s = (SelectionManager) targetMap
				.get(MultipleTargetComponentMap.SELECTION_MANAGER);

		if (p != null)
		{
			Viewer viewer = null;

			//Instantiate the diagnostic query view.
			try
			{
				// The viewer class is loaded by name and built with its no-argument constructor.
				// Any Throwable here, including a missing class or a failed cast to Viewer, is
				// logged, and the method returns before the panel is touched.
				final Class p_mainPanelClass = Class
						.forName("com.rennovio.framework.ui.component.diagnostics.DiagnosticQueryUI");

				if (p_mainPanelClass != null)
				{
					viewer = (Viewer) p_mainPanelClass.newInstance();
				} else
				{
					return;
				}
			} catch (Throwable tI)
			{
				cat.error("Unable to load MainPanel", tI);
				return;
			}

			p
					.addViewer(
							LangStringResources.getString("cpmviewer.title"),
							viewer);
			// Activation and last selection are set only after the viewer has been added.
			// Revalidate and repaint then make Swing lay out and draw the new viewer.
			s.activateContainer(p);
			s.setLastSelectedComponent(p);

			p.revalidate();
			p.repaint();
		}

	}

}
