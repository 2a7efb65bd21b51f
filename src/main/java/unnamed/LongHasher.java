/*
 * Folds a long into an int by XORing its two halves.
 */
package unnamed;

public class LongHasher {


    public static int hash(long l) {
        return (int)(l ^ (l >>> 32));
    }
}
