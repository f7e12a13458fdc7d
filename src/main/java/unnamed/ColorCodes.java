/*
 * Pairs each letter in colorCodes with the int at the same index in colors; indexOfCode returns
 * that index, or -1 for a letter not listed.
 */
package unnamed;

public abstract class ColorCodes {
    public static final int[] colors = new int[] { 16777215, 0, 16777215, 16711680,
            65280, 16776960 };
    public static final char[] colorCodes =
            new char[] { 'D', 'B', 'W', 'R', 'G', 'Y' };
    
	public static int indexOfCode(char ch) {
		for(int i = 0 ; i < colorCodes.length; ++i) {
			if(colorCodes[i] == ch)
				return i;
		}
		return -1;
	}
}
