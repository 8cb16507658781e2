/*
 * Serves localized UI text through static lookups and copies the Swing dialog labels from it into
 * UIManager. getString searches the translated bundle and then the untranslated one, and it swaps
 * in the ProductName system property for the word "Metasys". reloadUIStrings pulls every file
 * chooser, color chooser and option pane label through getString. It reads whichever bundles are
 * loaded when it runs, so call reloadLangStringResources first if the new bundles' text should
 * reach UIManager.
 */
package com.rennovio.framework.i18n;

import com.rennovio.framework.util.JCIResourceBundle;

import java.util.Locale;
import java.util.MissingResourceException;

import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * LangStringResources.java
 */
public class LangStringResources
{
	private static JCIResourceBundle langResources = JCIResourceBundle.getBundle("com.rennovio.framework.i18n.LangStringResources");
	private static JCIResourceBundle langResourcesNoTrans = JCIResourceBundle.getBundle("com.rennovio.framework.i18n.LangStringResources_NoTranslation");

	private static final Logger logger = Logger.getLogger(LangStringResources.class);

	/**
	 * Returned in place of an exception when a key is in neither bundle, so callers and the
	 * UIManager entries receive this visible marker instead of failing.
	 */
	public static final String MISSING_RESOURCE = "**Missing Resource**";

	/**
	 * Only static members exist, so no instance is ever needed.
	 */
	private LangStringResources() { }


	/**
	 *  Looks up the key in the translated bundle, falling back to the untranslated one.
	 *  If the system property "ProductName" is set, "Metasys" in the result is replaced by it.
	 */
	public static String getString(String key)
	{
		try
		{
			Locale.getDefault();

			String value = "";

			// The translated bundle wins whenever it holds the key; the untranslated bundle is
			// read only for keys the translated one lacks.
			if (langResources.containsKey(key))
			{
				value = langResources.getString(key);
			}
			else
			{
				// If this bundle lacks the key too, the MissingResourceException it throws goes to
				// the catch below.
				value = langResourcesNoTrans.getString(key);
			}

			// Read again on every call, so a change to the property affects the next lookup but
			// not UIManager values already set.
			String productName = System.getProperty("ProductName");

			if (productName != null)
			{
				// The match is case-sensitive, and only the exact word "Metasys" is replaced, at
				// every place it occurs. For example, ProductName "Suite" turns "Metasys Login"
				// into "Suite Login".
				if (value.contains("Metasys"))
				{
					// replaceAll reads its second argument as a replacement pattern, so a '$' or
					// '\' in the product name is not copied literally.
					return value.replaceAll("Metasys", productName);
				}
			}

			return value;
		}
		catch (MissingResourceException e)
		{
            // A missing key is logged only at debug level, so at higher levels the marker string
            // is the only sign of it.
            if (logger.isDebugEnabled())
            {
            	logger.debug("Missing resource for: " + key);
            }
			return MISSING_RESOURCE;
		}
	}

	/**
	 * <p>
	 * reloadLangStringResources: loads both resource bundles again.
	 */
	public static void reloadLangStringResources()
	{
		// Replaces both bundles, so later getString calls use the new ones; UIManager values
		// copied earlier stay as they were until reloadUIStrings runs again.
		langResources = JCIResourceBundle.getBundle("com.rennovio.framework.i18n.LangStringResources");
		langResourcesNoTrans = JCIResourceBundle.getBundle("com.rennovio.framework.i18n.LangStringResources_NoTranslation");
	}

	/**
	 * <p>
	 * reloadUIStrings: puts the localized Swing component strings into the UIManager.
	 */
	public static void reloadUIStrings()
	{
		//javax.swing.JFileChooser
		UIManager.put("FileChooser.lookInLabelText", LangStringResources.getString("common.filechooser.lookInLabelText"));
		// Each label goes through getString, so a key missing from both bundles puts the
		// MISSING_RESOURCE marker into UIManager and not the Swing default.
		UIManager.put("FileChooser.fileNameLabelText", LangStringResources.getString("common.filechooser.fileNameLabelText"));
		UIManager.put("FileChooser.filesOfTypeLabelText", LangStringResources.getString("common.filechooser.filesOfTypeLabelText"));
		UIManager.put("FileChooser.acceptAllFileFilterText", LangStringResources.getString("common.filechooser.acceptAllFileFilterText"));
		UIManager.put("FileChooser.saveDialogTitleText", LangStringResources.getString("common.filechooser.saveDialogTitleText"));
		UIManager.put("FileChooser.saveInLabelText", LangStringResources.getString("common.filechooser.saveInLabelText"));
		UIManager.put("FileChooser.openDialogTitleText", LangStringResources.getString("common.filechooser.openDialogTitleText"));
		UIManager.put("FileChooser.openButtonText", LangStringResources.getString("common.filechooser.openButtonText"));
		UIManager.put("FileChooser.saveButtonText", LangStringResources.getString("common.filechooser.saveButtonText"));
		UIManager.put("FileChooser.cancelButtonText", LangStringResources.getString("common.filechooser.cancelButtonText"));
		UIManager.put("FileChooser.openButtonToolTipText", LangStringResources.getString("common.filechooser.openButtonToolTipText"));
		UIManager.put("FileChooser.saveButtonToolTipText", LangStringResources.getString("common.filechooser.saveButtonToolTipText"));
		UIManager.put("FileChooser.cancelButtonToolTipText", LangStringResources
				.getString("common.filechooser.cancelButtonToolTipText"));
		UIManager.put("FileChooser.upFolderToolTipText", LangStringResources.getString("common.filechooser.upFolderToolTipText"));
		UIManager.put("FileChooser.homeFolderToolTipText", LangStringResources.getString("common.filechooser.homeFolderToolTipText"));
		UIManager.put("FileChooser.newFolderToolTipText", LangStringResources.getString("common.filechooser.newFolderToolTipText"));
		UIManager.put("FileChooser.listViewButtonToolTipText", LangStringResources
				.getString("common.filechooser.listViewButtonToolTipText"));
		UIManager.put("FileChooser.detailsViewButtonToolTipText", LangStringResources
				.getString("common.filechooser.detailsViewButtonToolTipText"));

		//javax.swing.colorchooser.ColorChooserComponentFactory
		UIManager.put("ColorChooser.swatchesRecentText", getPaddedColorChooserString("common.colorchooser.swatchesRecentText"));
		// Color chooser labels, unlike the file chooser and option pane ones, go through the
		// padding helper.
		UIManager.put("ColorChooser.hsbNameText", getPaddedColorChooserString("common.colorchooser.hsbNameText"));
		UIManager.put("ColorChooser.hsbHueText", getPaddedColorChooserString("common.colorchooser.hsbHueText"));
		UIManager.put("ColorChooser.hsbSaturationText", getPaddedColorChooserString("common.colorchooser.hsbSaturationText"));
		UIManager.put("ColorChooser.hsbBrightnessText", getPaddedColorChooserString("common.colorchooser.hsbBrightnessText"));
		UIManager.put("ColorChooser.hsbRedText", getPaddedColorChooserString("common.colorchooser.hsbRedText"));
		UIManager.put("ColorChooser.hsbGreenText", getPaddedColorChooserString("common.colorchooser.hsbGreenText"));
		UIManager.put("ColorChooser.hsbBlueText", getPaddedColorChooserString("common.colorchooser.hsbBlueText"));
		UIManager.put("ColorChooser.rgbRedText", getPaddedColorChooserString("common.colorchooser.rgbRedText"));
		UIManager.put("ColorChooser.rgbGreenText", getPaddedColorChooserString("common.colorchooser.rgbGreenText"));
		UIManager.put("ColorChooser.rgbBlueText", getPaddedColorChooserString("common.colorchooser.rgbBlueText"));
		UIManager.put("ColorChooser.previewText", getPaddedColorChooserString("common.colorchooser.previewText"));
		UIManager.put("ColorChooser.sampleText", getPaddedColorChooserString("common.colorchooser.sampleText"));
		UIManager.put("ColorChooser.okText", getPaddedColorChooserString("common.colorchooser.okText"));
		UIManager.put("ColorChooser.cancelText", getPaddedColorChooserString("common.colorchooser.cancelText"));
		UIManager.put("ColorChooser.resetText", getPaddedColorChooserString("common.colorchooser.resetText"));

		//javax.swing.JOptionPane
		UIManager.put("OptionPane.okButtonText", LangStringResources.getString("common.optionpane.okButtonText"));
		UIManager.put("OptionPane.cancelButtonText", LangStringResources.getString("common.optionpane.cancelButtonText"));
		UIManager.put("OptionPane.yesButtonText", LangStringResources.getString("common.optionpane.yesButtonText"));
		UIManager.put("OptionPane.noButtonText", LangStringResources.getString("common.optionpane.noButtonText"));
	}

	// Pads short strings to at least six characters.
	private static String getPaddedColorChooserString(String key)
	{
		// The missing-key marker is longer than six characters, so it comes back unpadded.
		String value = getString(key);

		if (value.length() < 6)
		{
			// Left-justifies the text and pads it with trailing spaces to a width of six. For
			// example, "Hue" becomes "Hue" plus three spaces, and "Red" likewise; longer text is
			// left as it is.
			value = String.format("%1$-6s", value);
		}

		return value;
	}

}
