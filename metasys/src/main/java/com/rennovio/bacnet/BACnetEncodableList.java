package com.rennovio.bacnet;

import java.util.ArrayList;

/**
 * A list of decoded values.
 *
 * @param <T> the type of the values
 */
public class BACnetEncodableList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;
}
