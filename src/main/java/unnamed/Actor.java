/*
 * A map character built on Sprite that loads its animation from a game resource or a file, draws
 * itself with an optional speech bubble, and moves either step by step toward a destination or by
 * given offsets with the camera following. autoMove walks toward destX and destY while moving is
 * set; otherwise it finishes a one-shot animation and then switches to nextAction. moveWithCamera
 * and scrollAndMove share the TileMap camera and shift it along with the actor, based on where the
 * actor sits on a 320x240 view. checkTileCollision and collidesWith test the current frame's zones
 * against the tile collision map and against other actors.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Actor extends Sprite {

  public ActorBehaviour behaviour;
  /**
   * Bounds of the last type-0 zone tested by checkTileCollision, plus the mid-edge sample points
   * it reads from the collision map. The public ones stay readable after the call.
   */
  public int hitLeft;
  private int hitMidY;
  private int hitCenterX;
  public int hitTop;
  public int hitRight;
  private int hitMidYBottom;
  private int hitCenterXBottom;
  public int hitBottom;
  /**
   * Thresholds in pixels, measured from the camera origin. moveWithCamera compares the actor's
   * position relative to the camera against these to decide whether the camera scrolls with it.
   */
  private int leftMargin = 90;
  private int rightMargin = 160 - 10;
  private int topMargin = 120 + 10;
  private int bottomMargin = 160 - 10;
  public int targetX;
  public int targetY;
  public Actor target;
  public int mode = 2;
  public Actor next;
  public AnimationPlayer sprite;
  public TileMap world;
  private AnimationPlayer bubbleSprite;
  public int bubbleAction;
  public boolean showBubble;
  public int destX;
  public int destY;
  public boolean moving = false;
  /**
   * Largest step in pixels that autoMove takes per call.
   */
  private int speed = 6;
  /**
   * Set while a one-shot animation runs. autoMove then advances that animation and starts
   * nextAction, looping, once it stops.
   */
  public boolean playingOnce;
  public int nextAction;

  /**
   * The mode picks the resource table. Modes 1 and 2 load by GameData.mapEntries entry id, and any
   * other mode loads by GameData.resources name. The index also becomes the draw order.
   */
  public Actor(int index, TileMap world, int mode) {
    this.world = world;
    this.zOrder = index;
    this.mode = mode;
    int resourceIndex = index;
    Actor self = this;
    if(this.mode != 1 && self.mode != 2) {
      self.sprite = new AnimationPlayer(self.sprite, "/" + GameData.resources[resourceIndex].name);
    } else {
      self.sprite = new AnimationPlayer(self.sprite, "/" + GameData.mapEntries[resourceIndex].entryId);
    }

  }
  
  /**
   * Loads the animation straight from a resource path, with a fixed draw order of 100 and mode 6.
   */
  public Actor(String file, TileMap world){
    this.zOrder = 100;
    this.world = world;
    this.mode = 6;
    this.sprite = new AnimationPlayer(this.sprite, "/" + file);
  }

  /**
   * Draws nothing when invisible. The bubble is created when first needed, played once with
   * bubbleAction, and drawn centred over the actor, one actor height above the given point.
   */
  public final void draw(Graphics g, int x, int y) {
    Actor self = this;
    if (self.visible == true) {
      int spriteY = y;
      int spriteX = x;
      Graphics spriteGraphics = g;
      Actor owner = this;
      self.sprite.render(spriteGraphics, spriteX, spriteY);
      if (self.showBubble) {
        if (owner.bubbleSprite == null) {
          owner.bubbleSprite = new AnimationPlayer("/" + Config.bubbleImage);
        }

        if (owner.bubbleSprite != null) {
          owner.bubbleSprite.play(owner.bubbleAction, 1);
          // Zero sizes fall back to 30x60, and the fallback is stored into the actor's own width
          // and height.
          if (self.width == 0) {
            self.width = 30;
          }

          if (self.height == 0) {
            self.height = 60;
          }

          owner.bubbleSprite.render(g, x + owner.width / 2, y - owner.height);
          // Once the one-shot bubble ends, it is released and showBubble is cleared. Setting
          // showBubble again makes a fresh bubble on a later draw.
          if (owner.bubbleSprite.isStopped()) {
            owner.showBubble = false;
            owner.bubbleSprite.release();
            owner.bubbleSprite = null;
          }
        }
      }

    }
  }

  /**
   * Each call moves at most speed pixels along one axis: horizontal first until X matches destX,
   * then vertical. The last step is clamped to the remaining distance, so the exact equality in
   * isAtDestination is reached. For example, posX 100 and destX 103 give dx 3, frame 1 and offsetX
   * +3. The camera never moves here, unlike in moveWithCamera.
   */
  public void autoMove() {
    if (this.moving) {
      Actor self = this;
      if (!self.isAtDestination()) {
        self.frame = self.directionToDest();
        int dx = Math.abs(self.posX - self.destX);
        int dy = Math.abs(self.posY - self.destY);
        self.offsetX = 0;
        self.offsetY = 0;
        // frame comes from directionToDest, where 1 means destX is larger and 3 means destY is
        // larger. Those two give positive steps, and the other directions give negative ones.
        if (dx == 0) {
          if (dy < self.speed) {
            self.offsetY = self.frame == 3?dy:-dy;
          } else {
            self.offsetY = self.frame == 3?self.speed:-self.speed;
          }
        } else if (dx < self.speed) {
          self.offsetX = self.frame == 1?dx:-dx;
        } else {
          self.offsetX = self.frame == 1?self.speed:-self.speed;
        }

        // The chosen step is kept in offsetX and offsetY. Every branch below applies the
        // horizontal step with shift, whatever the margins.
        dx = self.offsetX;
        dy = self.offsetY;
        int stepX = dx;
        Actor mover = self;
        if(self.posX - self.world.cameraX <= self.leftMargin) {
          if(self.world.cameraX > 0 && dx <= 0) {
            mover.shift(stepX, 0);
          } else {
            mover.shift(stepX, 0);
          }
        } else if(self.posX - self.world.cameraX >= self.rightMargin) {
          if(self.world.cameraX < self.world.mapPixelWidth - 320 && stepX >= 0) {
            mover.shift(stepX, 0);
          } else {
            mover.shift(stepX, 0);
          }
        } else if (self.world.cameraX <= 0 && stepX < 0
            || self.world.cameraX >= self.world.mapPixelWidth - 320
            && stepX > 0) {
          mover.shift(stepX, 0);
        } else {
          mover.shift(stepX, 0);
        }
        
        // Exactly one vertical shift happens on every path below, and one of the two steps is
        // always zero.
        if (self.posY - self.world.cameraY < self.topMargin) {
          if (dy >= 0) {
            mover.shift(0, dy);
            return;
          }
        } else {
          if (mover.posY - self.world.cameraY > self.bottomMargin) {
            if (self.world.cameraY < self.world.mapPixelHeight - 240 && dy >= 0) {
              mover.shift(0, dy);
              return;
            }
            mover.shift(0, dy);
            return;
          }
          if (mover.world.cameraY >= self.world.mapPixelHeight - 240) {

          }
        }
        mover.shift(0, dy);
        return;
      }
      // Reached when the actor is already at the destination, which ends the walk.
      self.moving = false;
    } else if (this.playingOnce) {
      this.sprite.advance();
      if (this.sprite.isStopped()) {
        this.playingOnce = false;
        this.sprite.play(this.nextAction, -1);
      }
    }

  }

  /**
   * Drops the map reference and frees both animations. The actor can't be drawn or moved after
   * this, because sprite and world are null.
   */
  public void release() {
    this.world = null;
    if (this.bubbleSprite != null) {
      this.bubbleSprite.release();
      this.bubbleSprite = null;
    }

    if (this.sprite != null) {
      this.sprite.release();
      this.sprite = null;
    }

  }

  /**
   * Euclidean distance: the squared offsets are summed and passed to GameUtil.isqrt. Offsets of 3
   * and 4 give 25 as its argument.
   */
  public final int distanceTo(Actor actor) {
    return (int) GameUtil.isqrt((long) ((this.posX - actor.posX)
        * (this.posX - actor.posX) + (this.posY - actor.posY) * (this.posY - actor.posY)));
  }

  public final void setPosition(int x, int y) {
    super.setPosition(x, y);
  }

  /**
   * Tests the current frame's type-0 zones placed at x,y and returns the first block found. It
   * returns -1 when the frame has no zones and 0 when nothing hits; otherwise 4 means left, 8
   * right, 2 top and 1 bottom. Map-edge checks come before collision-map checks, and a tile side
   * only counts when dx or dy moves toward it.
   */
  public final int checkTileCollision(int x, int y, int dx, int dy,
      boolean vertical) {
    Zone[] zones = this.sprite.currentFrame().zones();
    int result = 0;
    if (zones.length <= 0) {
      result = -1;
    } else {
      for (int index = 0; index < zones.length; ++index) {
        if (zones[index].type == 0) {
          int left = x + zones[index].x;
          int top = y + zones[index].y;
          this.hitLeft = left;
          this.hitMidY = top + zones[index].height / 2;
          this.hitCenterX = left + zones[index].width / 2;
          this.hitTop = top;
          this.hitRight = left + zones[index].width;
          this.hitMidYBottom = top + zones[index].height / 2;
          this.hitCenterXBottom = left + zones[index].width / 2;
          this.hitBottom = top + zones[index].height;
          // Horizontal calls check the left and right map edges, within about one tile. Vertical
          // calls check only the top edge.
          if (!vertical) {
            if (this.hitLeft < TileMap.tileSize - 1) {
              return 4;
            }

            if (this.hitRight > this.world.mapPixelWidth
                - TileMap.tileSize + 1) {
              return 8;
            }
          } else if (this.hitTop < TileMap.tileSize - 1) {
            return 2;
          }

          // The collision map is indexed [row][column]. The row is the Y sample and the column the
          // X sample, each divided by tileSize, and a cell value of 1 blocks.
          if (this.hitLeft / TileMap.tileSize > -1
              && this.hitLeft / TileMap.tileSize < this.world.collisionMap[0].length
              && this.hitMidY / TileMap.tileSize < this.world.collisionMap.length
              && this.hitMidY / TileMap.tileSize > 0
              && this.world.collisionMap[this.hitMidY
                  / TileMap.tileSize][this.hitLeft
                  / TileMap.tileSize] == 1 && dx < 0) {
            return 4;
          }

          if (this.hitRight / TileMap.tileSize < this.world.collisionMap[0].length
              && this.hitMidYBottom / TileMap.tileSize < this.world.collisionMap.length
              && this.hitRight / TileMap.tileSize > -1
              && this.hitMidYBottom / TileMap.tileSize > -1
              && this.world.collisionMap[this.hitMidYBottom
                  / TileMap.tileSize][this.hitRight
                  / TileMap.tileSize] == 1 && dx > 0) {
            return 8;
          }

          if (this.hitCenterX / TileMap.tileSize < this.world.collisionMap[0].length
              && this.hitTop / TileMap.tileSize < this.world.collisionMap.length
              && this.hitCenterX / TileMap.tileSize > -1
              && this.hitTop / TileMap.tileSize > -1
              && this.world.collisionMap[this.hitTop
                  / TileMap.tileSize][this.hitCenterX
                  / TileMap.tileSize] == 1 && dy < 0) {
            return 2;
          }

          if (this.hitCenterXBottom / TileMap.tileSize < this.world.collisionMap[0].length && this.hitBottom / TileMap.tileSize < this.world.collisionMap.length && this.hitCenterXBottom / TileMap.tileSize > -1
              && this.hitBottom / TileMap.tileSize > -1
              && this.world.collisionMap[this.hitBottom
                  / TileMap.tileSize][this.hitCenterXBottom
                  / TileMap.tileSize] == 1 && dy > 0) {
            return 1;
          }
        }
      }
    }
    return result;
  }

  /**
   * True when both actors are visible and any own zone of ownType overlaps any of the other
   * actor's zones of otherType. Each zone is offset by its actor's position.
   */
  public final boolean collidesWith(int ownType, int otherType, Actor actor) {
    if (this.visible && actor.visible) {
      Zone[] ownZones = this.sprite.currentFrame().zones();
      Zone[] otherZones = actor.sprite.currentFrame().zones();

      for (int ownIndex = 0; ownIndex < ownZones.length; ++ownIndex) {
        if (ownZones[ownIndex].type == ownType) {
          for (int otherIndex = 0; otherIndex < otherZones.length; ++otherIndex) {
            if (otherZones[otherIndex].type == otherType
                && GameUtil.rectOverlap(otherZones[otherIndex].x + actor.posX,
                    otherZones[otherIndex].y + actor.posY, otherZones[otherIndex].width,
                    otherZones[otherIndex].height, ownZones[ownIndex].x + this.posX, ownZones[ownIndex].y + this.posY,
                    ownZones[ownIndex].width, ownZones[ownIndex].height)) {
              return true;
            }
          }
        }
      }
    }

    return false;
  }

  public final void setTarget(int x, int y) {
    this.targetX = x;
    this.targetY = y;
  }

  public final void moveToTarget() {
    this.posX = this.targetX;
    this.posY = this.targetY;
  }

  /**
   * Only the anchor point is tested. An actor partly in view still counts as off screen if
   * posX,posY lies outside the 320x240 camera rectangle.
   */
  public final boolean isOnScreen() {
    return GameUtil.pointInRect(this.posX, this.posY, this.world.cameraX,
        this.world.cameraY, 320, 240);
  }

  /**
   * Flips between frame pairs: 0 to 1, 1 to 0, 2 to 3 and 3 to 2. Any other frame is decremented.
   */
  public final void cycleFrame() {
    if (this.frame != 0 && this.frame != 2) {
      --this.frame;
    } else {
      ++this.frame;
    }
  }

  /**
   * Empty here; subclasses may override it to draw extra content.
   */
  public void renderOverlay(Graphics g) {
  }

  /**
   * Applies the horizontal step, then the vertical one, moving either the actor alone (shift) or
   * the actor together with the camera (scrollAndMove). Near the left or right margin, the camera
   * follows only if it can still scroll that way and the step points that way or is zero. Between
   * the margins, it follows unless it already sits at the matching map edge. The limits are
   * mapPixelWidth - 320 and mapPixelHeight - 240.
   */
  public final void moveWithCamera(int dx, int dy) {
    if(this.posX - this.world.cameraX <= this.leftMargin) {
      if(this.world.cameraX > 0 && dx <= 0) {
        this.scrollAndMove(dx, 0);
      } else {
        this.shift(dx, 0);
      }
    } else if(this.posX - this.world.cameraX >= this.rightMargin) {
      if(this.world.cameraX < this.world.mapPixelWidth - 320 && dx >= 0) {
        this.scrollAndMove(dx, 0);
      } else {
        this.shift(dx, 0);
      }
    } else if(this.world.cameraX <= 0 && dx < 0
        || this.world.cameraX >= this.world.mapPixelWidth - 320
        && dx > 0) {
      this.shift(dx, 0);
    } else {
      this.scrollAndMove(dx, 0);
    }

    // Above the top margin, a downward or zero step moves only the actor, while an upward step
    // falls through to the final scrollAndMove.
    if(this.posY - this.world.cameraY < this.topMargin) {
      if (dy >= 0) {
        this.shift(0, dy);
        return;
      }
    } else {
      if(this.posY - this.world.cameraY > this.bottomMargin) {
        if(this.world.cameraY < this.world.mapPixelHeight - 240 && dy >= 0) {
          this.scrollAndMove(0, dy);
          return;
        }

        this.shift(0, dy);
        return;
      }

      // Between the vertical margins, the camera follows except when it already sits at the bottom
      // limit and the step is downward.
      if(this.world.cameraY >= this.world.mapPixelHeight - 240 && dy > 0) {
        this.shift(0, dy);
        return;
      }
    }

    this.scrollAndMove(0, dy);
    return;
  }

  public final void shift(int dx, int dy) {
    this.posX += dx;
    this.posY += dy;
  }

  /**
   * Moves the camera and the actor by the same amount, so the actor keeps its screen position.
   */
  private void scrollAndMove(int dx, int dy) {
    this.world.cameraX += dx;
    this.world.cameraY += dy;
    this.posX += dx;
    this.posY += dy;
    // Passes the world the vertical step negated and scaled by three fifths, truncated toward
    // zero. A dy of 5 gives -3, and a dy of 1 gives 0.
    this.world.onClick(0, -dy * 3 / 5);
  }

  public boolean isAtDestination() {
    return this.posX == this.destX && this.posY == this.destY;
  }

  /**
   * Returns 0 when destX is smaller and 1 when it is larger. Otherwise it returns 2 for a smaller
   * destY, 3 for a larger one, and 1 when both coordinates match.
   */
  public final int directionToDest() {
    byte direction;
    if(this.destX <= this.posX) {
      if(this.destX < this.posX) {
        direction = 0;
      } else if(this.destY <= this.posY) {
        if(this.destY < this.posY) {
          direction = 2;
        } else {
          direction = 1;
        }
      } else {
        direction = 3;
      }
    } else {
      direction = 1;
    }

    return direction;
  }
}
