package lt.selmera.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;

import lt.selmera.chart.util.LinkLabel;

/**
 * A plain JFrame, not a modal dialog, so it does not block any other window while shown.
 */
public class AboutChartsDlg extends JFrame {

    /**
	 * New AboutChartsDlg object.
	 */
	public AboutChartsDlg() {
		buildLayout();
	}
	
    private void buildLayout() {

		// All components are created up front and are then configured and placed cell by cell.
		JButton btnClose = new JButton();
		JPanel panelLink = new JPanel();
		Container panelInfo = new JPanel();
		JLabel lblCopyright = new JLabel();
		JLabel lblVersion = new JLabel();
		JLabel lblBuild = new JLabel();
		JLabel lblVersionData = new JLabel();
		JLabel lblBuildData = new JLabel();
		Container panelImage = new JPanel();

		Font baseFont = new Font("Dialog", Font.BOLD, 11);
		Color frameBackgroundColor = getBackground();
		// If no background colour is set, white is used and applied to the frame.
		if (frameBackgroundColor == null) {
			frameBackgroundColor = Color.white;
		}

		setBackground(frameBackgroundColor);
		getContentPane().setLayout(new GridBagLayout());
		setTitle("About Monarch Charts");
		// Closing through the window frame is routed to the same exit path as the Close button.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				quitFrom(AboutChartsDlg.this);
			}
		});

		BevelBorder bb1 = new BevelBorder(BevelBorder.RAISED);
		btnClose.setText("Close");
		btnClose.setBorder(bb1);
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				quitFrom(AboutChartsDlg.this);
			}
		});

		GridBagConstraints constraintsbtnClose = new GridBagConstraints();
		// Bottom row (row 3), spanning three columns. HORIZONTAL fill stretches the button across
		// the window.
		constraintsbtnClose.gridx = 0;
		constraintsbtnClose.gridy = 3;
		constraintsbtnClose.gridwidth = 3;
		constraintsbtnClose.insets = new Insets(5, 5, 5, 5);
		constraintsbtnClose.fill = GridBagConstraints.HORIZONTAL;

		getContentPane().add(btnClose, constraintsbtnClose);

		panelLink.setLayout(new BorderLayout());
		panelLink.setBorder(new EtchedBorder());

		LinkLabel linkHomePage = new LinkLabel("Visit http://www.vendor.example for updates.");
		// The setters sit inside the try because the URL constructor can throw. If it does, none
		// of them run, and the label keeps its default colour, font and cursor with no link.
		try {
			linkHomePage.setLinkURL(new URL("http://www.vendor.example"));
			linkHomePage.setFrameName("Home Page");
			linkHomePage.setTextColor(Color.blue);
			linkHomePage.setFont(baseFont.deriveFont(Font.PLAIN));
			linkHomePage.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} catch (MalformedURLException ex) {
			// ignored: the label stays without a link
		}
		// NORTH and SOUTH stack the two links, the home page above the e-mail address.
		panelLink.add(linkHomePage, BorderLayout.NORTH);

		LinkLabel linkEmail = new LinkLabel("Contact e-mail: support@vendor.example");
		try {
			linkEmail.setLinkURL(new URL("mailto:support@vendor.example"));
			linkEmail.setTextColor(Color.blue);
			linkEmail.setFont(baseFont.deriveFont(Font.PLAIN));
			linkEmail.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} catch (MalformedURLException ex) {
			// ignored: the label stays without a link
		}
		panelLink.add(linkEmail, BorderLayout.SOUTH);

		GridBagConstraints constraintsPanelLink = new GridBagConstraints();
		constraintsPanelLink.gridx = 0;
		constraintsPanelLink.gridy = 2;
		// REMAINDER makes the link panel span every column from column 0 to the end of row 2.
		constraintsPanelLink.gridwidth = GridBagConstraints.REMAINDER;
		constraintsPanelLink.fill = GridBagConstraints.HORIZONTAL;
		constraintsPanelLink.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(panelLink, constraintsPanelLink);

		panelInfo.setLayout(new GridBagLayout());

		lblCopyright.setText("Copyright (C) Example Vendor, 1999-2003");
		lblCopyright.setFont(baseFont.deriveFont(Font.PLAIN, 12f));

		GridBagConstraints constraintsLblCopyright = new GridBagConstraints();
		constraintsLblCopyright.gridx = 0;
		constraintsLblCopyright.gridy = 0;
		constraintsLblCopyright.gridwidth = 2;
		constraintsLblCopyright.fill = GridBagConstraints.VERTICAL;
		constraintsLblCopyright.anchor = GridBagConstraints.WEST;
		constraintsLblCopyright.insets = new Insets(2, 2, 2, 2);
		panelInfo.add(lblCopyright, constraintsLblCopyright);

		lblVersion.setText("Version: ");
		lblVersion.setFont(baseFont.deriveFont(Font.BOLD, 14f));

		GridBagConstraints constraintsLblVersion = new GridBagConstraints();
		constraintsLblVersion.gridx = 0;
		constraintsLblVersion.gridy = 1;
		constraintsLblVersion.fill = GridBagConstraints.VERTICAL;
		constraintsLblVersion.anchor = GridBagConstraints.EAST;
		constraintsLblVersion.insets = new Insets(20, 15, 5, 5);
		panelInfo.add(lblVersion, constraintsLblVersion);

		lblVersionData.setText("1.5.0");
		lblVersionData.setFont(baseFont.deriveFont(Font.BOLD, 14f));

		GridBagConstraints constraintsLblVersionData = new GridBagConstraints();
		constraintsLblVersionData.gridx = 1;
		constraintsLblVersionData.gridy = 1;
		constraintsLblVersionData.fill = GridBagConstraints.VERTICAL;
		constraintsLblVersionData.anchor = GridBagConstraints.WEST;
		constraintsLblVersionData.insets = new Insets(20, 5, 5, 5);
		panelInfo.add(lblVersionData, constraintsLblVersionData);

		lblBuild.setText("Build No.: ");
		lblBuild.setFont(baseFont.deriveFont(Font.BOLD, 14f));

		GridBagConstraints constraintsLblBuild = new GridBagConstraints();
		constraintsLblBuild.gridx = 0;
		constraintsLblBuild.gridy = 2;
		constraintsLblBuild.fill = GridBagConstraints.VERTICAL;
		constraintsLblBuild.anchor = GridBagConstraints.EAST;
		constraintsLblBuild.insets = new Insets(5, 15, 5, 5);
		panelInfo.add(lblBuild, constraintsLblBuild);

		lblBuildData.setText("154");
		lblBuildData.setFont(baseFont.deriveFont(Font.BOLD, 14f));

		GridBagConstraints constraintsLblBuildData = new GridBagConstraints();
		constraintsLblBuildData.gridx = 1;
		constraintsLblBuildData.gridy = 2;
		constraintsLblBuildData.fill = GridBagConstraints.VERTICAL;
		constraintsLblBuildData.anchor = GridBagConstraints.WEST;
		constraintsLblBuildData.insets = new Insets(5, 5, 5, 5);
		panelInfo.add(lblBuildData, constraintsLblBuildData);

		GridBagConstraints constraintsPanelInfo = new GridBagConstraints();
		// Column 2, rows 0 to 1, to the right of the image, which takes columns 0 and 1 of the
		// same rows.
		constraintsPanelInfo.gridx = 2;
		constraintsPanelInfo.gridy = 0;
		constraintsPanelInfo.gridheight = 2;
		constraintsPanelInfo.fill = GridBagConstraints.VERTICAL;
		constraintsPanelInfo.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(panelInfo, constraintsPanelInfo);

		// getResource resolves the image relative to this class's package on the classpath.
		JLabel imageLabel = new JLabel(new ImageIcon(getClass().getResource("mcharts.gif")));
		panelImage.setLayout(new BorderLayout());
		panelImage.add(imageLabel, BorderLayout.CENTER);

		GridBagConstraints constraintsPanelImage = new GridBagConstraints();
		constraintsPanelImage.gridx = 0;
		constraintsPanelImage.gridy = 0;
		constraintsPanelImage.gridwidth = 2;
		constraintsPanelImage.gridheight = 2;
		// BOTH fill lets the image panel grow into its whole 2x2 cell area.
		constraintsPanelImage.fill = GridBagConstraints.BOTH;
		constraintsPanelImage.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(panelImage, constraintsPanelImage);

		// pack() sets the frame to its preferred size, and main reads that size to centre the
		// window.
		pack();
	}

	/**
	 * Disposing and then calling System.exit(0) ends the JVM, so any other open windows close too.
	 */
	private void quit() {
		dispose();
		System.exit(0);
	}

	/**
	 * Main.
     *
	 * @param args command line arguments
	 */
	public static void main(String[] args) {

		AboutChartsDlg aboutDialog = new AboutChartsDlg();
		
		int w = aboutDialog.getWidth();
		int h = aboutDialog.getHeight();
		Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();;
		// Example: a 1024x768 screen and a 400x300 window give the location (312, 234).
		aboutDialog.setLocation(ss.width/2-w/2, ss.height/2-h/2);
		aboutDialog.setResizable(false);
		aboutDialog.show();
	}
	
    /**
     * Static entry point shared by both close listeners, which reach the private quit through it.
     */
    static void quitFrom(AboutChartsDlg aFrame) {
        aFrame.quit();
    }
}
