/*
 * Returns sine and cosine scaled by 1000 from two 32-entry tables. One index step is 1/32 of a
 * turn, 11.25 degrees, and any integer index is first wrapped into 0 to 31.
 */
package unnamed;

/**
 * 此表格用于使用查表法得到三角函数的值.
 *
 */
public final class SinCosTable {
	
	/**
	 * sin表, 一周分为32份, 值为 sin * 1000
	 */
	private static int[] sinTable = { 0,
			195, 383, 556, 707,
			831, 924, 981, 1000,
			981, 924, 831, 707,
			556, 383, 195, 0,
			-195, -383, -556, -707,
			-831, -924, -981, -1000,
			-981, -924, -831, -707,
			-556, -383, -195,
	};
	
	/**
	 * cos表, 一周分为32份, 值为 cos * 1000
	 */
	private static int[] cosTable = { 1000,
			981, 924, 831, 707,
			556, 383, 195, 0,
			-195, -383, -556, -707,
			-831, -924, -981, -1000,
			-981, -924, -831, -707,
			-556, -383, -195,
			0, 195, 383, 556,
			707, 831, 924, 981,
	};

	/**
	 * 返回角度下标degree的sin值 * 1000, 下标超出0~31时按一周32份折回
	 * @param degree 角度下标,一周为32
	 * 
	 */
	public static int sin(int degree) {
		// Wraps one turn per loop pass. For example, sin(-8) uses index 24 and returns -1000, and
		// sin(40) uses index 8 and returns 1000.
		while (degree < 0) {
			degree += sinTable.length;
		}

		while (degree > sinTable.length - 1) {
			degree -= sinTable.length;
		}

		return sinTable[degree];
	}
	/**
	 * 返回角度下标degree的cos值 * 1000, 下标超出0~31时按一周32份折回
	 * @param degree 角度下标,一周为32
	 * 
	 */
	public static int cos(int degree) {
		// Same wrapping as sin. cos(8) and cos(24) are 0, and cos(16) is -1000.
		while (degree < 0) {
			degree += cosTable.length;
		}

		while (degree > cosTable.length - 1) {
			degree -= cosTable.length;
		}

		return cosTable[degree];
	}
}
