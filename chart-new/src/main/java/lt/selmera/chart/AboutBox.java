package lt.selmera.chart;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class AboutBox
	extends JDialog
{
	private static final long serialVersionUID = 6894025761636362349L;

	/**
	 * On systems that are neither Mac nor Windows these are tried in this order; the first one
	 * that `which` finds gets the URL, and the whole list is shown in the error if none is found.
	 */
	public static final String[] browsers = {
			"firefox", "opera", "konqueror", "epiphany", "seamonkey",
			"galeon", "kazehakase", "mozilla", "netscape" };

	private JLabel copyrightLabel;
	private JLabel logoLabel;
	private JLabel versionLabel;
	JLabel linkLabel;
	private static final String websiteUrl = "http://www.northwind-charts.example";

	public AboutBox(Frame parent,
	                boolean modal)
	{
		super(parent, modal);
		initComponents();
		// Labels are non-opaque by default, so this white shows behind every label.
		getContentPane().setBackground(Color.white);
	}

	private void initComponents()
	{
		logoLabel = new JLabel();
		versionLabel = new JLabel();
		copyrightLabel = new JLabel();
		linkLabel = new JLabel();

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("About");
		setForeground(java.awt.Color.white);
		// Runs after super(parent, modal), so the dialog ends up modal whatever flag the
		// constructor received.
		setModal(true);
		setResizable(false);
		getContentPane().setLayout(new GridBagLayout());

		logoLabel.setBackground(new Color(255, 255, 255));
		// The labeled block lets the trial branch skip the regular logo: the trial image stays
		// only when AbstractChartSeries.init is zero, otherwise logo.jpg replaces it.
		logo:
		try
		{
			if (VersionInfo.isTrial())
			{
				logoLabel.setIcon(new ImageIcon(ImageIO.read(getClass().getResourceAsStream(
						"/lt/selmera/chart/resources/logo_trial.png"))));
				if (AbstractChartSeries.init == 0) break logo;
			}

			logoLabel.setIcon(new ImageIcon(ImageIO.read(getClass().getResourceAsStream(
					"/lt/selmera/chart/resources/logo.jpg"))));
		}
		catch (IOException e)
		{
			// A read failure leaves the label without an icon, and the dialog still opens.
			e.printStackTrace();
		}

		GridBagConstraints gbc0;
		gbc0 = new GridBagConstraints();
		// With gridx and gridy left at RELATIVE the logo takes the first row; the 40-pixel top
		// inset frames it.
		gbc0.insets = new Insets(40, 40, 10, 40);
		getContentPane().add(logoLabel, gbc0);

		// Stays empty when there is no license, so the version line then ends at the build number.
		String licenseText = "";
		if (VersionInfo.getLicense() != null)
		{
			licenseText = " Licensed to: " + VersionInfo.getLicense();
		}

		versionLabel.setForeground(new java.awt.Color(102, 102, 102));
		versionLabel.setText("Version " + VersionInfo.getVersionNumber() + " build #"
				+ VersionInfo.getBuildNumber() + licenseText);

		GridBagConstraints gbc1;
		gbc1 = new GridBagConstraints();
		gbc1.gridx = 0;
		gbc1.gridy = 1;
		gbc1.anchor = GridBagConstraints.WEST;
		gbc1.insets = new Insets(0, 40, 0, 40);
		getContentPane().add(versionLabel, gbc1);

		copyrightLabel.setForeground(new java.awt.Color(102, 102, 102));
		copyrightLabel.setText("Copyright 2001-2009 Northwind Charts. All rights reserved.");

		GridBagConstraints gbc2;
		gbc2 = new GridBagConstraints();
		gbc2.gridx = 0;
		gbc2.gridy = 2;
		gbc2.anchor = GridBagConstraints.WEST;
		gbc2.insets = new Insets(0, 40, 0, 40);
		getContentPane().add(copyrightLabel, gbc2);

		linkLabel.setForeground(new java.awt.Color(102, 102, 102));
		linkLabel.setText("<html><font color=blue>" + websiteUrl + "</font></html>");
		linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		GridBagConstraints gbc3;
		gbc3 = new GridBagConstraints();
		gbc3.gridx = 0;
		gbc3.gridy = 3;
		gbc3.anchor = GridBagConstraints.WEST;
		// The zero right inset differs from the rows above; the 15-pixel bottom inset closes off
		// the column.
		gbc3.insets = new Insets(0, 40, 15, 0);
		getContentPane().add(linkLabel, gbc3);

		linkLabel.addMouseListener(new MouseAdapter()
		{
			// Reacts on press rather than on a completed click.
			public void mousePressed(MouseEvent mouseEvent)
			{
				openURL(websiteUrl);
			}

		});

		// Sizes the dialog to its labels' preferred sizes; main reads getSize right after
		// construction and depends on this.
		pack();
	}

	public static void main(String args[])
	{
		AboutBox box = new AboutBox(new JFrame(), true);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = box.getSize();

		// For example, a 1920x1080 screen and a 400x300 dialog give the location (960-200,
		// 540-150) = (760, 390).
		box.setLocation(
				(screenSize.width / 2) - (size.width / 2),
				(screenSize.height / 2) - (size.height / 2));

		box.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// The process exits with status 100 when the window is closed.
				System.exit(100);
			}
		});

		box.setVisible(true);
	}

	public static void openURL(String url)
	{
		int i = AbstractChartSeries.init;
		String osName = System.getProperty("os.name");
		try
		{
			if (osName.startsWith("Mac OS"))
			{
				// Reflection keeps this class free of a compile-time link to the Mac-only class;
				// if it is missing, the exception ends in the error dialog.
				Class fileMgr = Class.forName("com.apple.eio.FileManager");
				Method openURL = fileMgr.getDeclaredMethod("openURL",
						new Class[]{String.class});
				openURL.invoke(null, new Object[]{url});
				if (i == 0)
				return;
			}
			if (osName.startsWith("Windows"))
			{
				// rundll32 hands the URL to the handler Windows has registered for it.
				Runtime.getRuntime().exec(
						"rundll32 url.dll,FileProtocolHandler " + url);
				if (i == 0)
				return;
			}

			//assume Unix or Linux
			boolean found = false;
			for (String browser : browsers)
			{
				if (i != 0) break;

				if (!found)
				{
					// An exit status of 0 from `which` means the browser is on the PATH; waitFor
					// blocks until the check ends.
					found = Runtime.getRuntime()
							.exec(new String[]{"which", browser})
							.waitFor() == 0;
					if (found)
						Runtime.getRuntime().exec(new String[]{browser, url});
				}
			}
			if (!found)
				throw new Exception(Arrays.toString(browsers));
		}
		catch (Exception e)
		{
			// Every failure becomes a message dialog with the exception text; nothing propagates
			// to the caller.
			JOptionPane.showMessageDialog(null, "Error attempting to launch web browser"
					+ "\n" + e.toString());
		}
	}
}
