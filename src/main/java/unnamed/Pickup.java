/*
 * Collectable actor. collect raises the pending count of the spawner its kind selects (1 adds one
 * banana, 2 adds five, 3 gold, 4 silver) and sets state 2. autoMove then hides the pickup, while
 * in state 0 it keeps playing sprite animation 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Pickup extends Actor
{
  public int kind = -1;
  private int state = 0;

  public final void autoMove()
  {
    switch (this.state)
    {
    case 0:
      this.sprite.play(0, 0);
      break;
    case 2:
      this.visible = false;
    }
  }

  public final void renderOverlay(Graphics g)
  {
  }

  public Pickup(int type, TileMap world)
  {
    super(type, world, 4);
    this.behaviour = new ActorBehaviour(this);
  }

  public final void setKind(int kind) {
    this.kind = kind;
  }

  public final void collect()
  {
    // Kinds outside 1 to 4, including the default -1, add nothing but still mark the pickup
    // collected.
    switch (this.kind)
    {
    case 1:
      this.world.context.bananaSpawner.pending += 1;
      break;
    case 2:
      this.world.context.bananaSpawner.pending += 5;
      break;
    case 3:
      this.world.context.goldSpawner.pending += 1;
      break;
    case 4:
      this.world.context.silverSpawner.pending += 1;
    }this.state = 2;
  }
}
