/*
 * Computes a standard CRC-32 checksum over a byte array, building the 256-entry lookup table on
 * the first call and reusing it on later calls.
 */
package unnamed;

final class Crc32
{
    private static int crcTable[];

    static int update(byte data[], int startIndex, int length)
    {
        int j = 0;
        int crc = 0;
        byte bytes[] = data;
        int offset = 0;
        int end = length;
        crc=0xffffffff;
        if(crcTable == null)
        {
            crcTable = new int[256];
            
            // Each table entry is n run through eight reflected shift steps, XORing in the
            // polynomial 0xedb88320 whenever the low bit is 1.
            for(int n = 0; n < 256; n++)
            {
                int value = n;
                
                for(int bit = 0; bit < 8; bit++)
                	if((value & 1) == 1) 
                        value = 0xedb88320 ^ value >>> 1;
                    else
                        value >>>= 1;

                crcTable[n] = value;
            }

        }
        
        // Each byte is XORed into the low 8 bits of the running value to index the table, and that
        // value is then shifted right by 8.
        for(j = offset; j < end + offset; j++)
            crc = crcTable[(crc ^ bytes[j]) & 0xff] ^ crc >>> 8;

        // Starting from all ones and inverting at the end gives the usual CRC-32 value.
        return ~crc;
    }

    
}
