package lt.selmera.util;

public final class JavaVersion {
    /**
     * Same check as ArrayUtils: Java 1.2 and later count.
     */
    protected static final boolean JAVA2 = ((System.getProperty("java.version").compareTo("1.2") >= 0) );

    /** True on Microsoft's Java VM, whose Calendar.add needs care. */
    public static boolean isMicrosoftVM() {
        return String.valueOf(System.getProperty("java.vendor")).startsWith("Microsoft");
    }

    public static boolean isJava2() {
        return JavaVersion.JAVA2;
    }
}
