/*
 * Drives a map object through a state machine in autoMove. In state 1 it follows a position taken
 * from the player's trail. In state 2 its behaviour moves it until it leaves the screen, and in
 * state 3 it plays an ending action before returning to targetX/targetY and state 0. setState(2)
 * picks the launch direction from the player's state and angle.
 */
package unnamed;

/**
 * 地图上冲锋物体的行为.
 * 
 *1.沿主角的路径取得位置
 *2.直线运动,直到离开屏幕
 *3.播放结束动画后回到原位
 *
 */
public final class ChargeAction extends Actor {
	public int state = 0;// 0:无动作 1:沿路径取位置 2:直线运动 3:播放结束动画后复位
	public int handOffsetX = 0;
	private int timer = -1;
	private int[] params;
	public ChargeAction(int type, TileMap world) {
		super(type, world, 7);
		behaviour = new ActorBehaviour(this);
	}
	
	public final void autoMove() {
		switch (this.state) {
		case 1:
			// positionAt yields an x, y pair for handOffsetX, and the object is placed on it every
			// tick in state 1.
			params = world.context.player.positionAt(handOffsetX);
			this.posX = params[0];
			this.posY = params[1];
			break;
		case 2:
			behaviour.update();
			if(!isOnScreen()){
				visible = false;
				state = 3;
			}
			System.out.println("is="+isOnScreen());
			break;
		case 3:
			// timer starts at -1, so the reset happens on the 32nd tick in state 3, after 31
			// increments take it to 30.
			if (this.timer == 30) {
				this.timer = -1;
				this.posX = this.targetX;
				this.posY = this.targetY;
				this.state = 0;
				this.sprite.playFrames(0, 1, 0);
				this.visible = true;
			} else {
				this.timer++;
				this.sprite.playFrames(2, 1, 0);
				// Hides the object once the ending action reaches frame 2.
				if (this.sprite.frameIndex == 2) {
					this.visible = false;
				}
			}
			break;
		}
	}
	
	/**
	 * 设置状态,并根据主角的状态和角度调整移动的方向
	 * @param s 新状态
	 */
	public final void setState(int s) {
		this.state = s;
		if(this.state == 2){
			int playerState = world.context.player.state;
			// In player state 12 the object launches along the player's angle at speed 25. At
			// angle index 0, cos is 1000 and sin is 0, giving speedX 25 and speedY 0. The sine is
			// negated, so a positive sine moves up the screen. Any other state drops the object
			// straight down at speed 1.
			if(playerState == 12){
				behaviour.speedX = 25 * SinCosTable.cos(world.context.player.getAngle()) /1000;
				behaviour.speedY = -25 * SinCosTable.sin(world.context.player.getAngle()) /1000;
				behaviour.moveFlag = 1;
			}else{
				behaviour.speedX = 0;
				behaviour.speedY = 1;
				behaviour.moveFlag = 1;
			}
			sprite.play(1,-1);
		}
	}
}
