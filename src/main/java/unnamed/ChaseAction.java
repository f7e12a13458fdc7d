package unnamed;

/**
 * 地图上按参数移动、并根据与主角的距离切换动画的人物.
 * 
 * 模式: 绕圈移动(1) 循环切换帧(2) 按与主角的距离选择动画(3) 定时播放动作(4)
 *
 */
public final class ChaseAction extends Actor {
	/**
	 * AssetLoader.entries中的参数下标
	 */
	public int actionIndex = 0;

	/**
	 * 行为模式
	 */
	public int moveMode = 0;

	private int timer = -1;

	public ChaseAction(int type, TileMap world) {
		super(type, world, 5);
		behaviour = new ActorBehaviour(this);

	}

	public final void autoMove() {
		switch (moveMode) {
		case 1: {
			// The entry's fields are reused per mode: index is the start angle, level the radius
			// and state the angle step.
			short angle = AssetLoader.entries[actionIndex].index;
			byte radius = AssetLoader.entries[actionIndex].level;
			byte step = AssetLoader.entries[actionIndex].state;
			if (!behaviour.angleSet) {
				behaviour.angle = angle;
				behaviour.angleSet = true;
			} else {
				behaviour.angle += step;
			}
			// 沿圆周移动: 速度为相邻两个角度上的坐标差
			behaviour.speedX = radius * (SinCosTable.cos(behaviour.angle + step) - SinCosTable.cos(behaviour.angle)) / 1000;
			behaviour.speedY = radius * (SinCosTable.sin(behaviour.angle + step) - SinCosTable.sin(behaviour.angle)) / 1000;
			break;
		}
		case 2:
			byte step = AssetLoader.entries[actionIndex].state;
			int interval = AssetLoader.entries[actionIndex].value;
			// On first entry, frame is taken from the entry's mode field. After that, cycleFrame
			// runs once every interval ticks.
			if(timer == -1){
				this.frame = AssetLoader.entries[actionIndex].mode;
				timer++;
			}else if(timer == interval){
				timer = 0;
				this.cycleFrame();
			}
			timer++;
			behaviour.setFrame(this.frame, step);
			break;
		case 3:
			int heroX = this.world.context.player.posX;
			int heroY = this.world.context.player.posY;
			// Euclidean distance to the player, computed with an integer square root.
			int distance = (int) GameUtil.isqrt((heroX - posX) * (heroX - posX) + (heroY - posY) * (heroY - posY));
			// 表示距离的分级
			int distanceRange[] = new int[] { 30, 40, 50, 60, 70, 80, 90 };
			// Runs from the largest band down, and each match calls play, so the smallest band
			// containing the distance wins. For example, distance 45 calls play(6) through play(2)
			// and ends on action 2.
			for (int n = distanceRange.length - 1; n > -1; n--) {
				if (distance < distanceRange[n]) {
					sprite.play(n, 0);
				}
			}
			// A distance of exactly 90 stays visible although no band matched.
			if (distance > distanceRange[distanceRange.length - 1]) {// 超过最大距离就不可见
				visible = false;
			} else {// 在最大距离内则可见
				visible = true;
			}
			break;

		case 4:
			// timer counts from -1 up to 20, and then 10000 marks the action phase. In that phase
			// action 1 plays until frame index 7, then action 0 plays and the count restarts at
			// -1.
			if (this.timer == 20) {
				this.timer = 10000;
			} else if (this.timer == 10000) {
				if (this.sprite.frameIndex == 7) {
					this.timer = -1;
					this.sprite.play(0, 0);
				} else {
					this.sprite.play(1, 0);
				}
			} else {
				this.timer++;
			}
			break;
		}
		behaviour.update();
	}
}
