/* Stand-in for the graph-drawing toolkit's class of the same name (no registry serves the toolkit): written from
 * the project's callers; only the members the project uses. */
package com.tomsawyer.util;

/**
 * Facts about the Java the toolkit runs on.
 */
public final class TSSystem
{
    private TSSystem()
    {
    }

    /** @return true when the Java runs the Java 2 platform or later (any current Java does) */
    public static boolean isJava2()
    {
        String spec = System.getProperty("java.specification.version", "1.1");
        if (spec.startsWith("1."))
        {
            return Integer.parseInt(spec.substring(2).split("\\D")[0]) >= 2;
        }
        return true;
    }
}
