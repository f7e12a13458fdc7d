/*
 * Helpers for the MD5 digest: the four round functions F, G, H and I, a 32-bit add, and hex output
 * of a word. Each round function combines b, c and d, then md5Step adds a, the message word and
 * the constant, rotates left by s and adds b.
 */
package unnamed;

public final class Md5
{
  private String hexDigits = "0123456789abcdef";

  public String toHexString(int num) { String hash = "";
    for (int i = 0; i <= 3; i++)
    {
      // Bytes are emitted low to high, each as high nibble then low nibble, so 0x12345678 gives
      // 78563412.
      int n = num >> (i << 3) + 4 & 0xF;
      hash = new StringBuffer(String.valueOf(hash)).append(this.hexDigits.charAt(n)).toString();
      n = num >> (i << 3) & 0xF;
      hash = new StringBuffer(String.valueOf(hash)).append(this.hexDigits.charAt(n)).toString();
    }

    return hash;
  }

  public static int addUnsigned(int lx, int ly)
  {
    // Adds the low 31 bits, letting the carry reach bit 31, then XORs in both sign bits. The
    // result equals ordinary wrapping int addition.
    int lsw = (lx & 0x7FFFFFFF) + (ly & 0x7FFFFFFF);
    return lsw ^ lx & 0x80000000 ^ ly & 0x80000000;
  }

  private int md5Step(int f, int a, int b, int x, int s, int ac)
  {
    int w = addUnsigned(addUnsigned(a, f), addUnsigned(x, ac));
    return addUnsigned(w << s | w >>> 32 - s, b);
  }

  public int roundF(int a, int b, int c, int d, int x, int s, int ac)
  {
    int f = b & c | (b ^ 0xFFFFFFFF) & d;

    a = md5Step(f, a, b, x, s, ac);

    return a;
  }

  public int roundG(int a, int b, int c, int d, int x, int s, int ac)
  {
    int g = b & d | c & (d ^ 0xFFFFFFFF);

    a = md5Step(g, a, b, x, s, ac);

    return a;
  }

  public int roundH(int a, int b, int c, int d, int x, int s, int ac)
  {
    int h = b ^ c ^ d;

    a = md5Step(h, a, b, x, s, ac);

    return a;
  }

  public int roundI(int a, int b, int c, int d, int x, int s, int ac)
  {
    int i = b | d ^ 0xFFFFFFFF;

    a = md5Step(c ^ i, a, b, x, s, ac);

    return a;
  }
}
