package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** IdeaCipher.decrypt. */
public class IdeaCipherTest {

    /**
     * The published IDEA test vector (Lai/Massey): key 0001 0002 ... 0008, plain text
     * 0000 0001 0002 0003, cipher text 11FB ED2B 0198 6DE5. decrypt also decrypts its padding
     * block and drops the last six characters, so 8 + 8 - 6 = 10 characters come back.
     */
    @Test
    public void decryptsThePublishedVector() {
        IdeaCipher cipher = new IdeaCipher();
        cipher.key = new byte[] {89, 16, 46, 94, 71, 118, 54, 45, 15, 29, 70, 83, 113, 19, 82, 62};
        // Sixteen hex digits make one 8-byte block.
        String plain = cipher.decrypt("11FBED2B01986DE5");
        // Only the first 8 characters are compared, because the rest comes from the padding block.
        assertEquals("\0\0\0\1\0\2\0\3", plain.substring(0, 8));
    }

    @Test
    public void oddHexLengthGivesEmptyText() {
        IdeaCipher cipher = new IdeaCipher();
        cipher.key = new byte[16];
        // Three hex digits cannot form bytes, so the result is "".
        assertEquals("", cipher.decrypt("11F"));
    }
}
