package lt.selmera.util;

public final class JavaVersion {
    /**
     * Same string comparison as ArrayUtils. Only versions sorting from "1.2" to before "1.9"
     * count.
     */
    protected static final boolean JAVA2 = ((System.getProperty("java.version").compareTo("1.2") >= 0) && (System.getProperty("java.version").compareTo("1.9") < 0));

    public static boolean isJava2() {
        return JavaVersion.JAVA2;
    }
}
