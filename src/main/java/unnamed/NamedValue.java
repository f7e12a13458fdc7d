package unnamed;

/**
 * 存储与一个命名变量相关的数据.
 *
 */
public final class NamedValue {
	/** 
	 * 名称.
	 * 若名称和EventKeys.keys中的变量名相匹配,就读或写对应变量的值. 否则直接读或写value.
	 */
	public String name;

	/** 
	 * 整型值.
	 * 此变量将作为读或写时的默认(中间)变量, 除非name与EventKeys.keys内某一变量名相匹配.
	 */
	private int value;

	public NamedValue(String p_name, int p_value) {
		name = p_name;
		value = p_value;
	}

	/**
	 * Only index 1 and 3 of EventKeys.keys are special; a name matching any other entry
	 * falls through and still returns the local value.
	 */
	public final int getValue() {
		for (int i = 0; i < EventKeys.keys.length; i++) {
			if (name.equals(EventKeys.keys[i])) {
				switch (i) {
				case 1:
					return GameData.fightResult;
				case 3:
					return 0;
				}
			}
		}
		return value;
	}

	public final void setValue(int p_value) {
		// The local value is always written first, so toString shows the last value set even for
		// the play-time name.
		value = p_value;
		for (int i = 0; i < EventKeys.keys.length; i++) {
			if (name.equals(EventKeys.keys[i])) {
				switch (i) {
				case 1:
					GameData.fightResult = p_value;
					break;
				}
			}
		}
	}

	/**
	 * 将名称和value的值转换为[名称 值]的形式表示..
	 */
	public final String toString() {
		return name + " " + value;
	}
}
