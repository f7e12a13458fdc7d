/*
 * Decrypts hex-encoded text with the IDEA block cipher under the public key field. decrypt turns
 * the hex into bytes. processBlocks pads key and data, builds the 52 encryption subkeys, inverts
 * them into decryption subkeys and runs each 8-byte block through eight rounds and an output step.
 * The bytes then become a string with its last six characters dropped. All arithmetic works on
 * 16-bit words: addition mod 65536, XOR, and multiplication mod 65537 in mulMod.
 */
package unnamed;

public final class IdeaCipher
{
	public byte[] key;

	/**
	 * key must be set first. Any exception, such as odd-length or non-hex input or a result
	 * shorter than six characters, is printed and yields an empty string.
	 */
	public final String decrypt(String hex)
	{
		try
		{
			String src = new String(processBlocks(key, hexToBytes(hex.getBytes()), false));
			src = src.substring(0, src.length() - 6);
			return src;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	private static int readUnsignedShort(byte[] b, int offset)
	{
		// The shift applies before the mask, which clears the byte's sign extension, so bytes 0xAB
		// and 0xCD give 0xABCD.
		int value = 0xFF00 & b[offset] << 8;
		value += b[(offset + 1)] & 0xFF;
		return value;
	}

	private static void writeUnsignedShort(int value, byte[] b, int offset)
	{
		// Only the low 16 bits are stored, so callers may pass unmasked sums.
		b[offset] = (byte)(value >>> 8);
		b[(offset + 1)] = (byte)value;
	}

	private static int mulMod(int a, int b)
	{
		int r;
		// Multiplication modulo 65537 with 0 standing for 65536. Since 65536 is -1 mod 65537, a
		// zero operand gives 65537 minus the other.
		if (a == 0) {
			r = 0x10001 - b;
		}
		else if (b == 0) {
			r = 0x10001 - a;
		}
		else
		{
			// With 65536 being -1, the product reduces to lo - hi, plus 65537 when negative, which
			// is +1 after the mask. For example, 300*300 = 90000 gives lo 24464, hi 1, result
			// 24463. The unsigned shift keeps products above 2^31 correct.
			int p = a * b;
			int lo = p & 0xFFFF;
			int hi = p >>> 16;
			r = lo - hi + (lo < hi ? 1 : 0);
		}
		return r & 0xFFFF;
	}

	private int[] generateSubkeys(byte[] keybuf)
	{
		int[] subkeys = new int[52];
		// A key shorter than 16 bytes is right-aligned after leading zeros.
		if (keybuf.length < 16)
		{
			byte[] buf = new byte[16];
			System.arraycopy(keybuf, 0, buf, buf.length - keybuf.length, keybuf.length);
			keybuf = buf;
		}
		// The first eight subkeys are the key's 16 bytes read as big-endian words.
		for (int i = 0; i < 8; i++) {
			subkeys[i] = readUnsignedShort(keybuf, i << 1);
		}
		// Each later group of eight is the 128-bit key rotated left by 25 more bits. For example,
		// subkey 8 is the low 7 bits of subkey 1 followed by the high 9 bits of subkey 2.
		// Positions 6 and 7 of a group reach back into the group before.
		for (int src = 8; src < 52; src++)
		{
			if ((src & 0x7) < 6) {
				subkeys[src] = ((subkeys[(src - 7)] & 0x7F) << 9 | subkeys[(src - 6)] >> 7) & 0xFFFF;
			} else if ((src & 0x7) == 6) {
				subkeys[src] = ((subkeys[(src - 7)] & 0x7F) << 9 | subkeys[(src - 14)] >> 7) & 0xFFFF;
			} else {
				subkeys[src] = ((subkeys[(src - 15)] & 0x7F) << 9 | subkeys[(src - 14)] >> 7) & 0xFFFF;
			}
		}
		return subkeys;
	}

	private static int mulInverse(int x)
	{
		// Extended Euclid against 65537. 0 and 1 are their own inverses, since 0 stands for 65536,
		// which is -1.
		if (x < 2) {
			return x;
		}
		int t1 = 65537 / x;
		int y = 65537 % x;
		int t0 = 1;
		for (;;)
		{
			if (y == 1) {
				return 1 - t1 & 0xFFFF;
			}
			int q = x / y;
			x %= y;
			t0 = t0 + t1 * q & 0xFFFF;
			if (x == 1) {
				return t0;
			}
			q = y / x;
			y %= x;
			t1 = t1 + t0 * q & 0xFFFF;
		}
	}

	private static byte[] padToBlock(byte[] buf, int blockSize)
	{
		int bufLen = buf.length;
		// Padding is always added. A 5-byte buffer with block size 8 gains three bytes of value 3,
		// while an 8-byte buffer gains a full block of value 8.
		int padding = blockSize - bufLen % blockSize;
		byte[] b = new byte[bufLen + padding];
		System.arraycopy(buf, 0, b, 0, bufLen);
		for (int i = bufLen; i < bufLen + padding; i++) {
			b[i] = ((byte)padding);
		}
		return b;
	}

	private byte[] processBlocks(byte[] key, byte[] data, boolean encrypt)
	{
		// A 16-byte key therefore grows to 32 bytes, of which only the first 16 are copied per
		// block.
		byte[] keyPadded = padToBlock(key, 16);
		data = padToBlock(data, 8);

		byte[] result = new byte[data.length];
		// Each 8-byte block is decrypted on its own, so an output block depends only on its own
		// input block.
		int wdPos = data.length / 8;

		for (int wdIndex = 0; wdIndex < wdPos; wdIndex++)
		{
			byte[] keybuf = new byte[16];
			byte[] wdBuf = new byte[8];
			System.arraycopy(keyPadded, 0, keybuf, 0, keybuf.length);
			System.arraycopy(data, wdIndex << 3, wdBuf, 0, wdBuf.length);
			byte[] source = wdBuf;
			byte[] dst = new byte[8];
			// the encrypt argument is ignored: the inverted (decryption) subkeys are always used
			boolean _encrpt = false;

			int[] subkeys;
			if (!_encrpt)
			{
				int i = 0;
				subkeys = generateSubkeys(keybuf);
				// The decryption subkeys are the encryption ones in reverse round order, with
				// multiplicative keys inverted and additive keys negated. dSubkeys is filled from
				// its end backwards.
				int[] dSubkeys = new int[52];
				int p = 52;
				int inv1 = mulInverse(subkeys[i++]);
				int neg2 = 0 - subkeys[i++] & 0xFFFF;
				int neg3 = 0 - subkeys[i++] & 0xFFFF;
				dSubkeys[(--p)] = mulInverse(subkeys[i++]);
				dSubkeys[(--p)] = neg3;
				dSubkeys[(--p)] = neg2;
				dSubkeys[(--p)] = inv1;
				for (int k = 1; k < 8; k++)
				{
					// The two multiply-add keys of the preceding round are copied unchanged.
					int t1 = subkeys[(i++)];
					int t2 = subkeys[(i++)];
					dSubkeys[(--p)] = t2;
					dSubkeys[(--p)] = t1;

					t1 = mulInverse(subkeys[i++]);
					t2 = 0 - subkeys[i++] & 0xFFFF;
					int t3 = 0 - subkeys[i++] & 0xFFFF;

					int t4 = mulInverse(subkeys[i++]);
					// Stored backwards, this puts the two negated additive keys in swapped order,
					// undoing each round's crossing of the middle words. The first and last groups
					// keep their order.
					dSubkeys[(--p)] = t4;
					dSubkeys[(--p)] = t2;
					dSubkeys[(--p)] = t3;
					dSubkeys[(--p)] = t1;
				}
				int t1 = subkeys[(i++)];
				int t2 = subkeys[(i++)];
				dSubkeys[(--p)] = t2;
				dSubkeys[(--p)] = t1;

				t1 = mulInverse(subkeys[i++]);
				t2 = 0 - subkeys[i++] & 0xFFFF;
				int t3 = 0 - subkeys[i++] & 0xFFFF;

				int t4 = mulInverse(subkeys[i]);
				dSubkeys[(--p)] = t4;
				dSubkeys[(--p)] = t3;
				dSubkeys[(--p)] = t2;
				dSubkeys[(--p)] = t1;

				subkeys = dSubkeys;
			}
			else
			{
				subkeys = generateSubkeys(keybuf);
			}
			byte[] src = source;
			byte[] buffer = dst;

			int subkeyIndex = 0;
			int x1 = readUnsignedShort(src, 0);
			int x2 = readUnsignedShort(src, 2);
			int x3 = readUnsignedShort(src, 4);
			int x4 = readUnsignedShort(src, 6);
			// Each round mixes the four words with four keys, then combines y1^y3 and y2^y4
			// through two more keys and crosses the middle outputs.
			for (int step = 0; step < 8; step++)
			{
				int y1 = mulMod(x1, subkeys[(subkeyIndex++)]);
				int y2 = x2 + subkeys[(subkeyIndex++)] & 0xFFFF;
				int y3 = x3 + subkeys[(subkeyIndex++)] & 0xFFFF;
				int y4 = mulMod(x4, subkeys[(subkeyIndex++)]);

				int t0 = y2;
				int t1 = y3;
				int t2 = y3 ^ y1;
				int t3 = y2 ^ y4;
				t2 = mulMod(t2, subkeys[(subkeyIndex++)]);
				t3 = mulMod(t3 + t2 & 0xFFFF, subkeys[(subkeyIndex++)]);
				int t4 = t2 + t3 & 0xFFFF;

				x1 = y1 ^ t3;
				x4 = y4 ^ t4;
				x2 = t3 ^ t1;
				x3 = t4 ^ t0;
			}
			// x3 is used before x2, undoing the last round's crossing.
			writeUnsignedShort(mulMod(x1, subkeys[(subkeyIndex++)]), buffer, 0);
			writeUnsignedShort(x3 + subkeys[(subkeyIndex++)], buffer, 2);
			writeUnsignedShort(x2 + subkeys[(subkeyIndex++)], buffer, 4);
			writeUnsignedShort(mulMod(x4, subkeys[subkeyIndex]), buffer, 6);

			System.arraycopy(dst, 0, result, wdIndex << 3, dst.length);
		}
		return result;
	}

	private static byte[] hexToBytes(byte[] b)
	{
		if (b.length % 2 != 0) {
			throw new IllegalArgumentException("Length Not Double Num");
		}
		byte[] b2 = new byte[b.length / 2];
		for (int n = 0; n < b.length; n += 2)
		{
			String item = new String(b, n, 2);
			// Each character pair is parsed as base 16 and narrowed to a byte, so ff becomes -1.
			b2[(n / 2)] = ((byte)Integer.parseInt(item, 16));
		}
		return b2;
	}
}
