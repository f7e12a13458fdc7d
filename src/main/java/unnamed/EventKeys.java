package unnamed;

/**
 * 本接口定义事件类型常量.
 * 
 */
public interface EventKeys {
	/**
	 * Event types are referred to by their index in this array, so the order must stay fixed.
	 */
	String[] keys = new String[]{
			
			// 输入
			"input",
			
			// 战斗结果
			"fightResult",
			
			// 选项
			"choice",
	};
}
