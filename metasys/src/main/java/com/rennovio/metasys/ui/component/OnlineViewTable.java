/*
 * Fills a lookup table, at construction time, that maps keys built from an object type number and
 * a view id to an Integer result. Most keys use the default-view suffix and map a type to itself.
 * Some map a type to a different number, and a few entries cover specific view ids, bare Integer
 * type keys or a "wizard." prefix.
 */
package com.rennovio.metasys.ui.component;

/**
 * This is the online version of the "AbstractViewTable".
 */
public class OnlineViewTable extends AbstractViewTable
{
    /**
     * Constant for the key that corresponds to looking up an entry for a its default view id.
     */
    public static final String DEFAULT_VIEW_ID_KEY = "." + ViewConstants.VIEW_ID_DEFAULT.toString();

    /**
     * Default constructor.
     */
    OnlineViewTable()
    {
        // The keys are of the format "<object_type>.<view_id>", with DEFAULT_VIEW_ID_KEY as the default view id suffix.
        this.put( new Integer( 23 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 23 ) );
        // Each default entry's key is the type's decimal string followed by DEFAULT_VIEW_ID_KEY,
        // which already begins with the dot; type 29, for example, becomes "29" plus that suffix
        // and maps to 29.
        this.put( new Integer( 29 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 29 ) );
        this.put( new Integer( 88 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 88 ) );
        this.put( new Integer( 30 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 30 ) );
        this.put( new Integer( 31 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 31 ) );
        this.put( new Integer( 77 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 77 ) );
        this.put( new Integer( 81 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 81 ) );
        this.put( new Integer( 55 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 55 ) );
        this.put( new Integer( 34 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 34 ) );
        this.put( new Integer( 57 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 57 ) );
        this.put( new Integer( 58 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 58 ) );
        this.put( new Integer( 59 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 59 ) );
        this.put( new Integer( 35 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 35 ) );
        this.put( new Integer( 40 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 40 ) );
        this.put( new Integer( 85 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 85 ) );
        this.put( new Integer( 86 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 86 ) );
        this.put( new Integer( 41 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 41 ) );
        this.put( new Integer( 42 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 42 ) );
        this.put( new Integer( 38 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 38 ) );
        this.put( new Integer( 39 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 39 ) );
        this.put( new Integer( 36 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 36 ) );
        this.put( new Integer( 45 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 45 ) );
        this.put( new Integer( 46 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 46 ) );
        this.put( new Integer( 47 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 47 ) );
        this.put( new Integer( 48 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 48 ) );
        this.put( new Integer( 49 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 49 ) );
        this.put( new Integer( 50 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 50 ) );
        this.put( new Integer( 92 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 92 ) );
        this.put( new Integer( 51 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 51 ) );
        this.put( new Integer( 43 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 43 ) );
        this.put( new Integer( 44 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 44 ) );
        this.put( new Integer( 54 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 54 ) );
        this.put( new Integer( 56 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 56 ) );
        this.put( new Integer( 37 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 37 ) );
        // Unlike the entries above, type 33's default view maps to 23 rather than to itself, while
        // its specific views 359 and 863 below map to 33.
        this.put( new Integer( 33 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 23 ) );

        // Entries for specific view ids of object type 33.
        this.put( new Integer( 33 ).toString() + "." + 359, new Integer( 33 ) );
        this.put( new Integer( 33 ).toString() + "." + 863, new Integer( 33 ) );

        this.put( new Integer( 78 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 78 ) );
        // Types 658, 659 and 660 all share the result 138 for their default view.
        this.put( new Integer( 658 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 138 ) );
        this.put( new Integer( 659 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 138 ) );
        this.put( new Integer( 660 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 138 ) );
        this.put( new Integer( 79 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 79 ) );
        this.put( new Integer( 83 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 83 ) );
        this.put( new Integer( 84 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 84 ) );
        this.put( new Integer( 87 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 87 ) );
        this.put( new Integer( 89 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 89 ) );
        this.put( new Integer( 90 ).toString() + DEFAULT_VIEW_ID_KEY, new Integer( 90 ) );

        // Entries for specific view ids of object type 39.
        this.put( new Integer( 39 ).toString() + "." + 144, new Integer( 105 ) );
        // For type 39, the default key maps to 39, view 144 to 105 and view 7 to 23, so a lookup
        // with one of these view ids gets a different result than the default.
        this.put( new Integer( 39 ).toString() + "." + 7, new Integer( 23 ) );

        // Entries keyed by the bare object type rather than by a string key.
        this.put( new Integer( 29 ), new Integer( 101 ) );
        // These are Integer keys, and an Integer never equals a String, so they cannot collide
        // with the dotted string keys. A lookup by new Integer(29) gets 101, while the
        // default-view string key for 29 gets 29.
        this.put( new Integer( 90 ), new Integer( 90 ) );
        this.put( new Integer( 31 ), new Integer( 102 ) );
        this.put( new Integer( 77 ), new Integer( 138 ) );
        this.put( new Integer( 81 ), new Integer( 677 ) );
        this.put( new Integer( 30 ), new Integer( 103 ) );
        this.put( new Integer( 55 ), new Integer( 106 ) );

        // Here 52 is concatenated with the String constant, so the key has the same "52" plus
        // suffix form as the default entries, just written without new Integer.
        this.put( 52 + DEFAULT_VIEW_ID_KEY, new Integer( 104 ) );

        // Wizard entries, keyed as "wizard.<object_type>.<view_id>".
        this.put( "wizard.34.263", new Integer( 1 ) );
        // The "wizard." prefix keeps these entries separate from the plain keys, so
        // "wizard.39.144" maps to 6 while the plain 39.144 key maps to 105.
        this.put( "wizard.36.161", new Integer( 36 ) );
        this.put( "wizard.39.146", new Integer( 39 ) );
        this.put( "wizard.38.146", new Integer( 38 ) );
        this.put( "wizard.5.191", new Integer( 5 ) );
        this.put( "wizard.7.190", new Integer( 7 ) );
        this.put( "wizard.51.348", new Integer( 51 ) );
        this.put( "wizard.39.144", new Integer( 6 ) );
    }
}
