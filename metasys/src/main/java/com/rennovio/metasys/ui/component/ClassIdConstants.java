package com.rennovio.metasys.ui.component;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Classes of objects the object wizard and lists treat specially: restricted ones can't be inserted by a
 * user, hidden ones are not offered at all.
 */
public final class ClassIdConstants
{
    /** Site, server, supervisory devices and archives: made by their own wizards. */
    public static final Set<Integer> RESTRICTED_CLASSIDS = Collections.unmodifiableSet(new HashSet<Integer>(
            Arrays.asList(Integer.valueOf(286), Integer.valueOf(2000), Integer.valueOf(2008))));

    /** Internal classes the user never sees. */
    public static final Set<Integer> HIDDEN_CLASSIDS = Collections.unmodifiableSet(new HashSet<Integer>(
            Arrays.asList(Integer.valueOf(599), Integer.valueOf(806))));

    private ClassIdConstants()
    {
    }
}
