package app.util;

import java.util.ArrayList;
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

    /**
     * Each call makes a new empty list, so no two callers share one.
     */
    public static List emptyList(){
        return new ArrayList();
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

    /**
     * Called after a failure that was already dealt with; there is nothing further to undo.
     */
    public static void handleError(){}
}
