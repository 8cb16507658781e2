package com.rennovio.metasys.util;

/**
 * Texts of the spaces tree (buildings, floors, rooms).
 */
public final class SpacesTreeUtil {

	/** Between the levels of a space's path. */
	public static final String SEPARATOR = "/";

	private SpacesTreeUtil() {
	}

	/**
	 * @return the path shown for a room: "building floor/room", or the part that is given
	 */
	public static String getDisplayValue(String buildingFloor, String roomName) {
		boolean hasFloor = buildingFloor != null && !buildingFloor.trim().isEmpty();
		boolean hasRoom = roomName != null && !roomName.trim().isEmpty();
		if (hasFloor && hasRoom) {
			return buildingFloor.trim() + SEPARATOR + roomName.trim();
		}
		return hasFloor ? buildingFloor.trim() : hasRoom ? roomName.trim() : "";
	}
}
