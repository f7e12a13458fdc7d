package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An actor that can move itself to a camera-relative target position
 * and then become hidden.
 *
 * State machine via {@link #phase}:
 *   0 – idle
 *   1 – starting movement
 *   2 – moving
 *   3 – arrived at target; apply result for kind
 *   4 – done, invisible
 */
public final class ActorSprite extends Actor {

	/**
	 * kind values:
	 *   0, 1, 2 = move to the camera-relative target, then apply a result
	 *   3       = fly off with a random velocity until off-screen
	 */
	private int kind   = 0;
	public  int phase  = 0;

	/** Horizontal offset of the target from the camera X. */
	private int targetOffsetX = 0;
	/** Vertical offset of the target from the camera Y. */
	private int targetOffsetY = 0;

	public ActorSprite(String spritePath, TileMap world, int x, int y, int mode) {
		super(spritePath, world);
		behaviour = new ActorBehaviour(this);
		posX      = x;
		posY      = y;
		setPosition(x, y);
		visible   = false;
		kind      = mode;
		if (mode == 0) {
			targetOffsetX = 25;
			targetOffsetY = 45;
		} else {
			targetOffsetX = 24;
			targetOffsetY = 84;
		}
	}

	/**
	 * Advances the current phase and updates the behaviour.
	 */
	public final void autoMove() {
		if (kind != 3) {
			switch (phase) {
				case 1:
					// Rise until 40 px above targetY
					behaviour.setFrame(2, 20);
					// The field targetY is tested here; the local of the same name exists only
					// inside case 2.
					if (posY < targetY - 40) phase = 2;
					break;

				case 2: {
					// Move towards the camera-relative target
					int targetX = world.cameraX + targetOffsetX;
					int targetY = world.cameraY + targetOffsetY;
					// Only the horizontal distance decides arrival. Within 15 px both coordinates
					// snap to the target, even if Y is still far off.
					if (GameUtil.abs(posX - targetX) <= 15) {
						posX  = targetX;
						posY  = targetY;
						phase = 3;
						behaviour.stop();
					} else {
						behaviour.moveTo(targetX, targetY, 30);
					}
					break;
				}

				case 3:
					// Phase 3 runs once. The sprite moves to phase 4 and hides before the result
					// is applied, so the result is never applied twice.
					phase   = 4;
					visible = false;

					switch (kind) {
						case 0: {
							GameScreen screen = world.context.worldView;
							screen.bananaIconSprite.sprite.advance();
							screen.onesDigitSprite.sprite.advance();
							screen.tensDigitSprite.sprite.advance();
							screen.iconAnimating = true;
							screen.digitsAnimating = true;
							// Mode 0 awards one coin and marks the screen for redraw.
							SaveManager.addCoins(1);
							break;
						}
						case 1:
						case 2: {
							GameScreen screen = world.context.worldView;
							int choice = kind;
							screen.selectedIndex = choice;
							if (choice == 1) {
								SaveManager.setLevelState(screen.controller.stage.stageNumber, 1);
							} else if (choice == 2) {
								SaveManager.setLevelState(screen.controller.stage.stageNumber, 2);
							}
							break;
						}
					}
					break;

				default:
					break;
			}
		} else {
			// ── Fly off with a random velocity until off-screen ──────────
			switch (phase) {
				case 1:
					behaviour.gravity    = 3;
					// X velocity falls in -10 to 9 and Y in -20 to -11, so the sprite always moves
					// upward.
					behaviour.velocityX  = GameUtil.randomBelow(20) - 10;
					behaviour.velocityY  = GameUtil.randomBelow(10) - 20;
					phase = 2;
					break;

				case 2:
					if (!isOnScreen()) {
						phase   = 4;
						behaviour.stop();
						visible = false;
					}
					break;

				default:
					break;
			}
		}
		behaviour.update();
	}

	/** Renders the sprite at its screen-space position if within the viewport. */
	public final void renderOverlay(Graphics g) {
		// The on-screen test uses a 320 by 240 view.
		if (intersects(world.cameraX, world.cameraY, 320, 240)) {
			draw(g, posX - world.cameraX, posY - world.cameraY);
		}
	}
}
