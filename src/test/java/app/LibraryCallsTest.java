/*
 * Unit tests pin down three library helpers. The three StringDecryptor entry points must agree on
 * good input and differ only on bad input. LongHasher.hash must equal Long.hashCode.
 * Defaults.emptyList must return a new, mutable list on each call.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.List;

import app.crypto.StringDecryptor;
import app.util.Defaults;
import unnamed.LongHasher;

public class LibraryCallsTest {
    // Hex strings the code itself passes to the decryptor.
    static final String[] CODE_HEX = {
            "346f6d544c6225284a5d44e553765268",
            "bd9dbd5ba007b380df72a526039612a0b607eac54aa967458fde1ab0c04ce6b3",
            "aa04757691fea409f2f64f9fce4e844f316c38581248fc93389f10db5faa47c383e76d97abe005310eebe7c5bb4adb9a"};

    @Test
    public void decryptorCallsAgreeOnTheCodesOwnStrings() throws Exception {
        // decryptAll must keep the length and order, so entry i matches decrypt of CODE_HEX[i].
        String[] all = StringDecryptor.decryptAll(CODE_HEX);
        assertEquals(CODE_HEX.length, all.length);
        for (int i = 0; i < CODE_HEX.length; i++) {
            String text = StringDecryptor.decrypt(CODE_HEX[i]);
            assertFalse(text.isEmpty());
            assertEquals(text, StringDecryptor.decryptSafe(CODE_HEX[i]));
            assertEquals(text, all[i]);
        }
    }

    @Test
    public void badInputGivesEmptyTextWhereDecryptThrows() {
        // A bad entry in the middle becomes "" in its place, and the entries around it are still
        // converted.
        String[] all = StringDecryptor.decryptAll(new String[]{CODE_HEX[0], "not hex", CODE_HEX[1]});
        assertArrayEquals(new String[]{StringDecryptor.decryptSafe(CODE_HEX[0]), "", StringDecryptor.decryptSafe(CODE_HEX[1])}, all);
        // Null, non-hex text and an odd-length hex string must each give "" from decryptSafe,
        // while decrypt must throw.
        for (String bad : new String[]{null, "not hex", "0a1"}) {
            assertEquals("", StringDecryptor.decryptSafe(bad));
            try {
                StringDecryptor.decrypt(bad);
                fail("decrypt took " + bad);
            } catch (Exception expected) {
            }
        }
    }

    @Test
    public void hashFoldsBothHalvesAsLongHashCode() {
        // These values make the high half count. 0x100000001L folds by XOR to 0, and so does -1L.
        // Long.MIN_VALUE folds to Integer.MIN_VALUE.
        for (long value : new long[]{0L, 1L, -1L, 0x100000001L, 0x123456789abcdefL, Long.MIN_VALUE}) {
            assertEquals(Long.hashCode(value), LongHasher.hash(value));
        }
    }

    @Test
    public void emptyListIsANewEmptyListEachCall() {
        List<Object> first = Defaults.emptyList();
        assertTrue(first.isEmpty());
        // Adding an item proves the list is mutable, and the next call must still return an empty,
        // different list.
        first.add("x");
        assertNotSame(first, Defaults.emptyList());
        assertTrue(Defaults.emptyList().isEmpty());
    }
}
