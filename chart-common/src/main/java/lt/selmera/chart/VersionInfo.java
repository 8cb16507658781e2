package lt.selmera.chart;

import java.io.IOException;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public final class VersionInfo 
{
	protected final static BuildType versionType;
	
	private enum BuildType {
		TRIAL("Trial"),
		DEVELOPER("Developer"),
		REDISTRIBUTABLE("Redistributable"),
		SITE("Site"),
		EDUCATIONAL("Educational");
		
		private String version;
		
		private BuildType(String version) {
			this.version = version;
		}
		
		public String getVersion() {
			return version;
		}
	}

	private static final String versionNumber;
	private static final String buildNumber;
	private static final String licensedTo;

	/**
	 * Without a jar manifest the defaults apply: version "2.13.0", build "0", TRIAL and the
	 * placeholder license. With a manifest, any attribute it lacks is read as null.
	 */
	static
	{
		String value;
		
		Manifest manifest = getManifest();
	    Attributes mainAttribs = manifest != null ? manifest.getMainAttributes() : null;

	    // A manifest without this attribute gives "" rather than null, so getVersionNumber never
	    // prints "null".
	    value = (value = mainAttribs != null ? mainAttribs.getValue("versionNumber") : "2.13.0") != null ? value : "";
	    versionNumber = value;
	    
        value = (value = mainAttribs != null ? mainAttribs.getValue("buildNumber") : "0") != null ? value : "";
        buildNumber = value;
	    
	    // A missing or unknown name falls back to TRIAL in parseVerionType.
	    String versionTypeValue = mainAttribs != null ? mainAttribs.getValue("versionType") : "TRIAL";
	    versionType = parseVerionType(versionTypeValue);
	    
	    String license = mainAttribs != null ?  mainAttribs.getValue("license") : "@LICENSED@";
	    licensedTo = license;
	}

	public static String getVersionNumber()
	{
		return versionNumber + " " + versionType.getVersion();
	}
	
	public static String getVersion() 
	{
		return versionNumber;
	}
	
	public static String getBuildNumber()
	{
		return buildNumber;
	}
	
	public static String getLicense()
	{
		// The placeholder default contains "LICENSED", so builds without a real license attribute
		// return null.
		if( licensedTo == null || licensedTo.contains("LICENSED") )
		{
			return null;
		}
		else
		{
			return licensedTo;
		}
	}
	
	public static boolean isTrial()
	{
		return versionType == BuildType.TRIAL;
	}
	
    private static Manifest getManifest() 
    {
    	// Name of this class' file.
		String className = VersionInfo.class.getSimpleName();
		// get the url of the class
		URL url = VersionInfo.class.getResource(className + ".class");

		if( url == null)
		{
			return null;
		}
		
		String urlString = url.toString();

		if (!urlString.startsWith("jar")) {
			return null;
		}

		// Create a manifest url instead of the class url
		String manifestPath = urlString.substring(0, urlString.lastIndexOf("!") + 1)
				+ "/META-INF/MANIFEST.MF";

		// Try to the load the manifest from the jar.
		try
		{
			URL manifestUrl = new URL(manifestPath);
			return new Manifest(manifestUrl.openStream());
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			return null;
		}

	}
    
    private static BuildType parseVerionType(String value)
    {
    	try {
    		// The match is case-sensitive on constant names, so "Trial" falls back. A null value
    		// throws inside the try and also falls back to the trial.
    		return BuildType.valueOf(value.trim());
    	} catch (Exception e) {
    		return BuildType.TRIAL;
    	}
    	
    }
}
