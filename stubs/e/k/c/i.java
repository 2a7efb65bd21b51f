// Stand-in for the Kotlin runtime's null check on a parameter.
package e.k.c;

public class i {
    public static void d(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
        }
    }
}
