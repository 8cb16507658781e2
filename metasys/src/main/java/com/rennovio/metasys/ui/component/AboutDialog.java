package com.rennovio.metasys.ui.component;

import com.rennovio.domain.getversions.ProductId;
import com.rennovio.domain.getversions.VersionList;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.image.IconResources;
import com.rennovio.framework.util.InterfaceUtil;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.component.security.TermsAndConditionsDialog;
import com.rennovio.metasys.util.DeviceProductVersionUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * This class implements the About dialog.
 */
@SuppressWarnings("serial")
public class AboutDialog extends JDialog
{
	/**
	 * Minimum size in pixels. The constructor keeps the larger of each and the content's preferred
	 * size, so a preferred 400 by 300 gives a 450 by 300 dialog.
	 */
	final private int HEIGHT = 275;
	final private int WIDTH = 450;

	/**
	 * Must be set before appendVersions runs from the constructor, which calls getNumber on the
	 * entries found for both the base product and the graphics package.
	 */
	private final VersionList versionList;

	public AboutDialog(VersionList versionList)
	{
		super();

		this.versionList = versionList;
		setModal(true);
		setTitle(LangStringResources.getString("AboutDialog.title"));

		JPanel ivjJDialogContentPane = new JPanel(new BorderLayout());
		JPanel ivjJPanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel ivjJLabel1 = new JLabel();
		ImageIcon icon = IconResources.getIcon("common.MetasysLogo");
		// Scales the logo to 250 pixels wide while keeping its aspect ratio: a 500 by 200 icon has
		// ratio 2.5, so its height becomes 250 / 2.5 = 100, and the int cast drops any fraction.
		if (icon.getIconWidth() != 250)
		{
			int scaledHeight = (int)(250 / ((double)icon.getIconWidth()/(double)icon.getIconHeight()));
			Image newimg = icon.getImage().getScaledInstance(250, scaledHeight, java.awt.Image.SCALE_SMOOTH);
			icon = new ImageIcon(newimg);
		}
		ivjJLabel1.setIcon(icon);
		ivjJPanel1.add(ivjJLabel1);

		JPanel ivjJPanel2 = new JPanel();
		JPanel ivjJPanel3 = new JPanel();
		JTextArea ivjJTextArea1 = new JTextArea();

		String baseprodName = determineProductName();
		StringBuilder prodName = new StringBuilder(baseprodName);
		prodName.append(" \n");
		appendVersions(prodName);

		ivjJTextArea1.setText(prodName.toString());
		ivjJTextArea1.setEditable(false);
		ivjJTextArea1.setRequestFocusEnabled(false);
		ivjJTextArea1.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		ivjJTextArea1.setOpaque(true);
		// Matching the panel background makes the opaque, non-editable area read like a label
		// rather than an input field.
		ivjJTextArea1.setBackground(ivjJPanel3.getBackground());
		ivjJTextArea1.setAlignmentX(Component.LEFT_ALIGNMENT);
		ivjJPanel3.add(ivjJTextArea1);
		ivjJPanel2.add(ivjJPanel3);

		JPanel ivjJPanel4 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ivjJButton1 = new JButton();
		JButton ivjJTermsButton = null;
		ivjJButton1.setText(LangStringResources.getString("AboutDialog.button.close"));
		ivjJButton1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				closeDialog();
			}
		});

		// Outside simulation mode the Terms button is added before Close, so in the right-aligned
		// row it sits to the left of Close.
		if (!MetasysProperties.serviceModeIsSimulation())
		{
			ivjJTermsButton = new JButton();
			ivjJTermsButton.setText(LangStringResources.getString("AboutDialog.button.terms"));
			ivjJTermsButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					displayTerms();
				}
			});
			ivjJPanel4.add(ivjJTermsButton);
		}

		ivjJPanel4.add(ivjJButton1);

		//Box at the bottom
		JPanel ivjBottomBox = new JPanel(new BorderLayout());
		ivjBottomBox.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

		ImageIcon iconJCILogo = IconResources.getIcon("common.JCISmallLogo");

		JLabel ivjJLabel2 = new JLabel(LangStringResources.getString("AboutDialog.copyright"));
		ivjBottomBox.add(new JLabel(iconJCILogo), BorderLayout.WEST);
		ivjBottomBox.add(ivjJLabel2, BorderLayout.EAST);

		ivjBottomBox.add(ivjJPanel4, BorderLayout.NORTH);

		ivjJDialogContentPane.add(ivjJPanel1, BorderLayout.NORTH);
		ivjJDialogContentPane.add(ivjJPanel2, BorderLayout.WEST);
		ivjJDialogContentPane.add(ivjBottomBox, BorderLayout.SOUTH);

		getContentPane().add(ivjJDialogContentPane);

		Dimension size = ivjJDialogContentPane.getPreferredSize();
		setSize(Math.max((int)size.getWidth(), WIDTH), Math.max((int)size.getHeight(), HEIGHT));
		setResizable(false);
		validate();

		//Center the dialog in the Metasys frame
		InterfaceUtil.centerWindow(this, MetasysProperties.metasysFrameRootPane);
	}

	/**
	 * Appends each item on its own line: the base version, a compatibility line only in
	 * configuration mode, then the UI and graphics package versions. It is protected, so a
	 * subclass can change this text.
	 */
	protected void appendVersions(StringBuilder prodName) {
		prodName.append(LangStringResources.getString("AboutDialog.version"));
		String productVersion = "";
		String metasysVersionNumber = versionList.find(ProductId.METASYS).getNumber();
		prodName.append(" " + metasysVersionNumber);
		prodName.append(" \n");

			// Any exception in the lookup drops the whole compatibility line, because the label
			// and number are appended only after getLatestProductVersion returns.
			if(MetasysProperties.serviceModeIsConfig())
		{
				try
		{
					productVersion = DeviceProductVersionUtil.getLatestProductVersion(425);
					prodName.append(LangStringResources.getString("AboutDialog.compatibleWithMetasysVersion"));
					prodName.append(" " + productVersion);
					prodName.append("\n");
			}
				catch (Exception e)
			{
			}
			}
		prodName.append(LangStringResources.getString("AboutDialog.uiVersion"));
		prodName.append(" " + MetasysProperties.getUIVersion());
		prodName.append("\n");
		prodName.append(LangStringResources.getString("AboutDialog.graphicsVersion"));
		prodName.append(" " + versionList.find(ProductId.METASYS_GRAPHICS_PACKAGE).getNumber());
		prodName.append("\n");
	}

	private void closeDialog()
	{
		dispose();
	}

	/**
	 * gets the proper string for the product name
	 */
	private String determineProductName()
	{
		// Modes are tested in the order configuration, simulation, UI lite, so the first match
		// wins. The cloud check applies only in configuration mode, and the online name is the
		// fallback.
		if (MetasysProperties.serviceModeIsConfig())
		{
			if (FrameworkProperties.isCloudDeployment()) {
				return LangStringResources.getString("AboutDialog.product.config.cloud");
			}
			else {
				return LangStringResources.getString("AboutDialog.product.config");
			}
		}
		else if(MetasysProperties.serviceModeIsSimulation())
		{
			return LangStringResources.getString("AboutDialog.product.simul");
		}
		else if(MetasysProperties.serviceModeIsUILite())
		{
			return LangStringResources.getString("AboutDialog.product.uilite");
		}

		return 	LangStringResources.getString("AboutDialog.product.online");
	}

	/**
	 * display the terms and conditions
	 */
	private void displayTerms()
	{
		// If the terms dialog reports an internal error it is never shown, and the About dialog
		// stays open with no message.
		TermsAndConditionsDialog d = new TermsAndConditionsDialog(JOptionPane.getFrameForComponent(this), true);
		if (!d.getInternalError())
	  	{
			//Center the dialog in the same frame as the calling dialog
			InterfaceUtil.centerWindow(d, JOptionPane.getFrameForComponent(this));
			d.setVisible(true);
		}
	}
}
