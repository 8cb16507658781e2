package com.rennovio.domain.security;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Helpers over the security entities.
 */
public final class DomainUtil {

	private DomainUtil() {
	}

	/**
	 * @return true when both hold entities with the same ids (in any order); two nulls are equal
	 */
	public static boolean entitiesEqual(Collection<?> a, Collection<?> b) {
		if (a == null || b == null) {
			return a == b;
		}
		return ids(a).equals(ids(b)) && a.size() == b.size();
	}

	private static Set<String> ids(Collection<?> c) {
		Set<String> s = new HashSet<String>();
		for (Object o : c) {
			s.add(o instanceof MetasysEntity ? ((MetasysEntity) o).getId() : String.valueOf(o));
		}
		return s;
	}
}
