/*
 * Runs MD5's 64 steps by hand through Md5's four round functions and addUnsigned, and checks the
 * empty-message digest and unsigned wrap-around.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The MD5 round and helper functions. */
public class Md5Test {

    private static final int[] SHIFTS = {7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21};

    /** The 64 steps of RFC 1321 over the padded empty message give its published digest. */
    @Test
    public void roundsHashTheEmptyMessage() {
        Md5 md5 = new Md5();
        int[] x = new int[16];
        // The padded empty message is a single 1 bit followed by zeros, with a bit length of zero
        // in words 14 and 15.
        x[0] = 0x80;
        int[] start = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476};
        int a = start[0], b = start[1], c = start[2], d = start[3];
        for (int i = 0; i < 64; i++) {
            int r = i / 16;
            int k = r == 0 ? i : r == 1 ? (1 + 5 * i) % 16 : r == 2 ? (5 + 3 * i) % 16 : 7 * i % 16;
            int s = SHIFTS[r * 4 + i % 4];
            // Casting through long keeps the low 32 bits of values at or above 2^31; a direct int
            // cast would clamp them to Integer.MAX_VALUE.
            int t = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
            int n = r == 0 ? md5.roundF(a, b, c, d, x[k], s, t) : r == 1 ? md5.roundG(a, b, c, d, x[k], s, t)
                    : r == 2 ? md5.roundH(a, b, c, d, x[k], s, t) : md5.roundI(a, b, c, d, x[k], s, t);
            // The registers rotate so that each step's result becomes b for the next step.
            a = d;
            d = c;
            c = b;
            b = n;
        }
        // Each register is added back to its starting value before being printed as hex.
        String digest = md5.toHexString(Md5.addUnsigned(a, start[0])) + md5.toHexString(Md5.addUnsigned(b, start[1]))
                + md5.toHexString(Md5.addUnsigned(c, start[2])) + md5.toHexString(Md5.addUnsigned(d, start[3]));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", digest);
    }

    @Test
    public void addUnsignedWrapsModulo2To32() {
        // 0xFFFFFFFF + 2 = 0x100000001; dropping the carry leaves 1, and 0x7FFFFFFF + 1 comes out
        // as the negative int 0x80000000.
        assertEquals(0x00000001, Md5.addUnsigned(0xFFFFFFFF, 2));
        assertEquals(0x80000000, Md5.addUnsigned(0x7FFFFFFF, 1));
    }
}
