/*
 * Pool of count particle sprites, each created at the player's position. While pending is above
 * zero, update launches one hidden particle from the player's current position at most every third
 * call and lowers pending. Every call then advances all particles. draw renders each particle's
 * overlay, and clear releases and nulls the particles, so the pool must not be updated or drawn
 * afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Spawner
{
  private MapScene owner;
  private ActorSprite[] particles;
  private String spriteName = "";
  private int count; private int kind;
  public int pending = 0;
  private int timer = 1;

  private void createParticles() {
    this.particles = new ActorSprite[this.count];

    for (int i = 0; i < this.particles.length; i++)
      this.particles[i] = new ActorSprite(this.spriteName, this.owner.stage, this.owner.player.posX, this.owner.player.posY, this.kind);
  }

  public Spawner(MapScene owner, String spriteName, int count, int kind)
  {
    this.owner = owner;
    this.spriteName = spriteName;
    this.count = count;
    this.kind = kind;

    createParticles();
  }

  public final void update()
  {
    if (this.pending > 0) {
      // timer cycles 1, -1, 0, 1, so launches happen on calls 1, 4, 7 and so on while requests
      // wait. When no particle is hidden, the timer still resets and pending is kept.
      if (this.timer == 1)
      {
        this.timer = -1;

        for (int i = 0; i < this.particles.length; i++)
          if (!this.particles[i].visible) {
            this.particles[i].setTarget(this.owner.player.posX, this.owner.player.posY);
            this.particles[i].setPosition(this.owner.player.posX, this.owner.player.posY);
            this.particles[i].phase = 1;
            this.particles[i].visible = true;

            // Setting i to the length stops the loop after the first hidden particle found.
            i = this.particles.length;
            this.pending -= 1;
          }
      }
      else {
        this.timer += 1;
      }
    }for (int i = 0; i < this.particles.length; i++)
      this.particles[i].autoMove();
  }

  public final void clear() {
    for (int i = 0; i < this.particles.length; i++) {
      this.particles[i].release();
      this.particles[i] = null;
    }
  }

  public final void draw(Graphics g) {
    for (int i = 0; i < this.particles.length; i++)
      this.particles[i].renderOverlay(g);
  }
}
