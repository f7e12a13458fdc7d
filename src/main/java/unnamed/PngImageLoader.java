/*
 * Rebuilds a PNG in memory from two resource pieces and hands it to Image.createImage. readHeaders
 * fills the instance fields (palette, bit depth, width and height bytes, transparency flag, pixel
 * data), then buildImage writes the signature and the IHDR, PLTE, optional tRNS, IDAT and IEND
 * chunks in that order. Each chunk's checksum is computed over its type bytes followed by its
 * data, as PNG requires. Each load call uses a fresh instance, so these fields never carry over
 * between images, and any IOException from either piece makes load return null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class PngImageLoader {

	/**
	 * Load a PNG image from two pre-split pieces: `&lt;base&gt;.p` (palette +
	 * format header) and `&lt;base&gt;.i` (size, transparency flag and image data).
	 *
	 * Returns null if loading fails.
	 */
	public static Image load(String base) {
		try {
			return new PngImageLoader().buildImage(base + ".p", base + ".i");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Same as {@link #load(String)}; `tag` is not used.
	 * @param base  resource base path (without extension)
	 * @param tag   unused
	 */
	protected static Image load(String base, int tag) {
		try {
			return new PngImageLoader().buildImage(base + ".p", base + ".i");
		} catch (IOException e) {
			return null;
		}
	}
	
	
	
    private Image buildImage(String headerFile, String dataFile) throws IOException
    {

        Image img = null;
        // Must run first, because every field the assembly below reads, including format, is set
        // there.
        readHeaders(headerFile, 0, dataFile);
        // format becomes -1 only when the first byte of the header piece can't be read; the data
        // piece is then loaded by path as an ordinary image file instead.
        if(format == -1)
        {
            img = Image.createImage(dataFile);
        } else {
        	
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream outs = new DataOutputStream(bos);
            outs.write(PNG_SIGNATURE);
            outs.write(IHDR_TYPE);
            outs.write(widthBytes);
            outs.write(heightBytes);
            outs.writeByte(bitDepth);
            outs.write(IHDR_TAIL);
            // The 17 checksummed bytes are the last 4 bytes of IHDR_TYPE, skipping the 4 written
            // before the type, plus 13 bytes of width, height, bit depth and IHDR_TAIL.
            byte ihdr[] = new byte[17];
            System.arraycopy(IHDR_TYPE, 4, ihdr, 0, 4);
            System.arraycopy(widthBytes, 0, ihdr, 4, 4);
            System.arraycopy(heightBytes, 0, ihdr, 8, 4);
            ihdr[12] = bitDepth;
            System.arraycopy(IHDR_TAIL, 0, ihdr, 13, 4);
            ihdrCrc = Crc32.update(ihdr, 0, ihdr.length);
            outs.writeInt(ihdrCrc);
            // The PLTE length field is paletteLength, three bytes per entry, while its checksum
            // covers the 4 type bytes plus the palette data.
            outs.writeInt(paletteLength);
            outs.write(PLTE_TYPE);
            outs.write(paletteData);
            byte plte[] = new byte[4 + paletteData.length];
            System.arraycopy(PLTE_TYPE, 0, plte, 0, 4);
            System.arraycopy(paletteData, 0, plte, 4, paletteData.length);
            plteCrc = Crc32.update(plte, 0, plte.length);
            outs.writeInt(plteCrc);
            // trnsChunk is written whole with no checksum computed here, and only when the data
            // piece's flag is true.
            if(hasTransparency)
                outs.write(trnsChunk);
            // idatLength counts every byte left in the data piece after width, height and the
            // flag, so all of it goes into one IDAT chunk.
            outs.writeInt(idatLength);
            outs.write(IDAT_TYPE);
            outs.write(idatData);
            byte idat[] = new byte[4 + idatData.length];
            System.arraycopy(IDAT_TYPE, 0, idat, 0, 4);
            System.arraycopy(idatData, 0, idat, 4, idatData.length);
            idatCrc = Crc32.update(idat, 0, idat.length);
            outs.writeInt(idatCrc);
            // Like trnsChunk, IEND_CHUNK is written as a fixed, complete chunk.
            outs.write(IEND_CHUNK);
            outs.flush();
            byte outputPng[] = bos.toByteArray();
            img = Image.createImage(outputPng, 0, outputPng.length);
        }
        return img;
    }

    private void readHeaders(String headerFile, int width, String dataFile)
        throws IOException
    {
        DataInputStream ins = GameUtil.openStream(headerFile);
        try
        {
            // Any failure reading this first byte, including an empty header piece, sets format to
            // -1 and returns before the data piece is opened.
            format = ins.readByte();
        }
        catch(Exception err)
        {
            format = -1;
            return;
        }
        paletteEntries = ins.readUnsignedByte();
        bitDepth = ins.readByte();
        // For example, 16 palette entries give 48 bytes of palette data, read in full right after
        // the bit depth byte.
        paletteLength = paletteEntries * 3;
        ins.skip(0);
        paletteData = new byte[paletteLength];
        ins.readFully(paletteData);
        ins.close();
        // The data piece holds 4 width bytes, 4 height bytes, one flag byte and then the pixel
        // data; width and height are copied byte for byte into IHDR.
        ins = GameUtil.openStream(dataFile);
        widthBytes = new byte[4];
        ins.readFully(widthBytes);
        heightBytes = new byte[4];
        ins.readFully(heightBytes);
        hasTransparency = ins.readBoolean();
        idatLength = ins.available();
        idatData = new byte[idatLength];
        ins.readFully(idatData);
        ins.close();
    }

    private static byte PNG_SIGNATURE[] = {
        -119, 80, 78, 71, 13, 10, 26, 10
    };
    private static byte IHDR_TYPE[] = {
        0, 0, 0, 13, 73, 72, 68, 82
    };
    private byte widthBytes[];
    private byte heightBytes[];
    private byte bitDepth;
    private static byte IHDR_TAIL[] = {
        3, 0, 0, 0
    };
    private byte PLTE_TYPE[] = {
        80, 76, 84, 69
    };
    private byte trnsChunk[] = {
        0, 0, 0, 1, 116, 82, 78, 83, 0, 64, -26, -40, 102
    };
    private byte IDAT_TYPE[] = {
        73, 68, 65, 84
    };
    private static byte IEND_CHUNK[] = {
        0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 
        96, -126
    };
    private byte paletteData[];
    private byte idatData[];
    private boolean hasTransparency;
    private int idatLength;
    private int paletteEntries;
    private int paletteLength;
    private int format;
    private int ihdrCrc;
    private int plteCrc;
    private int idatCrc;

}
