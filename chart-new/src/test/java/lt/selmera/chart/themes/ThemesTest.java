/*
 * Builds each of the 21 listed colour themes and checks that a ten-colour palette request gives
 * exactly ten non-null colours, and that each theme has a background colour and grid colours. The
 * theme's name labels any failing assertion.
 */
package lt.selmera.chart.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import lt.selmera.chart.android.stubs.java.awt.Color;

public class ThemesTest {

	@Test
	public void everyThemeGivesAFullPaletteAndChartColours() {
		// The desaturation theme is the only one here built from arguments, a base colour and a
		// name.
		AbstractColorThemes[] themes = { new BlueGreenTheme(), new BlueOrangeTheme(), new BrightPastelTheme(),
				new BrightPastelInDarkTheme(), new BrightPastelInLightTheme(), new CamouflageTheme(),
				new CamouflageInMeadowTheme(), new CamouflageInSandTheme(), new CamouflageInSkyTheme(),
				new DarkMagicInGloomyTheme(), new FireTheme(), new FireInChocolateTheme(), new GradientFireRedTheme(),
				new GradientFireSunriseTheme(), new PrinterFriendlyTheme(), new VividTheme(),
				new VividInBrightPastelTheme(), new VividInDarkPastelTheme(), new ParametricGrayscaleTheme(),
				new ParametricDesaturationTheme(Color.blue, "Blue"), new OrangeBlueTheme() };
		for (AbstractColorThemes theme : themes) {
			Color[] palette = theme.getPalette(10);
			// The palette length must equal the requested count, not the theme's own number of
			// colours.
			assertEquals(theme.getName(), 10, palette.length);
			for (Color c : palette)
				assertNotNull(theme.getName(), c);
			assertNotNull(theme.getName(), theme.getBackgroundColor());
			assertNotNull(theme.getName(), theme.getGridColors());
		}
	}
}
