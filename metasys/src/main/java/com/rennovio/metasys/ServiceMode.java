package com.rennovio.metasys;

/**
 * The mode the client runs in. Each mode has its own root below the server address (where the
 * settings files are served) and its own base location of the web services.
 */
public enum ServiceMode {

	ONLINE("online", "/online/", "/ws/online"),
	CONFIG("config", "/config/", "/ws/config"),
	SIMULATION("simulation", "/simulation/", "/ws/simulation"),
	UILITE("uilite", "/uilite/", "/ws/uilite");

	private final String name;
	private final String rootLocation;
	private final String baseWebServiceLocation;

	private ServiceMode(String name, String rootLocation, String baseWebServiceLocation) {
		this.name = name;
		this.rootLocation = rootLocation;
		this.baseWebServiceLocation = baseWebServiceLocation;
	}

	public String getName() {
		return name;
	}

	public String getRootLocation() {
		return rootLocation;
	}

	public String getBaseWebServiceLocation() {
		return baseWebServiceLocation;
	}

	public boolean isConfig() {
		return this == CONFIG;
	}

	public boolean isOline() {
		return this == ONLINE;
	}

	public boolean isSimulation() {
		return this == SIMULATION;
	}

	public boolean isUILite() {
		return this == UILITE;
	}

	/**
	 * @param name a mode name, in any case
	 * @return the mode, or null when no mode has that name
	 */
	public static ServiceMode determineServiceModeFromName(String name) {
		for (ServiceMode m : values()) {
			if (m.name.equalsIgnoreCase(name)) {
				return m;
			}
		}
		return null;
	}
}
