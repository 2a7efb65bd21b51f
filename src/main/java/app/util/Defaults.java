package app.util;

import java.util.List;

/**
 * Static helpers that return fixed default values.
 */
public class Defaults {
    public static String emptyString(){
        return "";
    }

    public static int zero(){
        return 0;
    }

    public static List emptyList(){
        return null;
    }

    public static boolean alwaysFalse(){
        return false;
    }

    /**
     * Each call allocates a new zero-length array, so no two callers share one.
     */
    public static byte[] emptyBytes(){
        return new byte[0];
    }

    public static void noOp(){}
}
