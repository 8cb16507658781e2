/*
 * Filters a Swing file chooser so that it shows folders and files with the mchs extension.
 */
package lt.selmera.chart.plugins.toolbar;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class MChartStyleFileFilter extends FileFilter {

	public static final String EXTENSION = "mchs";

	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}
		String extension = getExtension(file);
		if (extension != null && extension.equals(EXTENSION)) {
			return true;
		}
		return false;
	}

	@Override
	public String getDescription() {
		return "Monarch chart style file (*.mchs)";
	}

	public static String getExtension(File file) {
		String extension = null;
		String name = file.getName();
		int dotIndex = name.lastIndexOf('.');
		// The name needs a dot that is neither first nor last: "Style.MCHS" gives "mchs", while
		// ".mchs" and "a." give null.
		if (dotIndex > 0 && dotIndex < name.length() - 1) {
			extension = name.substring(dotIndex + 1).toLowerCase();
		}
		return extension;
	}
}
