package unnamed;

/**
 * A map enemy (mode 3). Its kind picks a row of the enemy table (EnemyAiLoader): it walks to and
 * fro round its home point (targetX, targetY), attacks with its zone-1 frames when the player is
 * near, is knocked back or beaten by what hits it, and types 7 and 8 hold the player they caught
 * for a while before letting him go.
 *
 * Actions: 0 idle, 1 walk, 2 attack, 3 hurt, 4 defeated, 5 catch/hold.
 */
public final class NpcActor extends Actor {
    /** Enemy type from the table: 6 counted when beaten, 7 swallows, 8 captures. */
    public int type;
    /** 1 while holding the caught player (set by MapScene on contact for types 7 and 8). */
    public int hitState;

    private int range;
    private int speed;
    private int lives;
    private int attackDelay;
    private int holdTime;
    /** 0 patrol, 1 attack, 2 hurt, 3 defeated, 4 holding. */
    private int state;
    private int timer;

    /** Frames an attack, a knock-back and a defeat last. */
    private static final int ATTACK_TIME = 8;
    private static final int HURT_TIME = 6;
    private static final int DEFEAT_TIME = 10;
    /** A hit puts the enemy this far from the hitter, out of reach of the same blow. */
    private static final int KNOCK_DISTANCE = 40;

    /**
     * Mode 3 is the pass TileMap.render draws enemies in.
     */
    public NpcActor(int resourceId, TileMap world) {
        super(resourceId, world, 3);
        this.behaviour = new ActorBehaviour(this);
    }

    /**
     * kind must be below the enemy table count. The values are copied into this actor, so lives
     * restart from the table on each call.
     */
    public final void setKind(int kind) {
        this.type = EnemyAiLoader.types[kind];
        this.range = EnemyAiLoader.ranges[kind];
        this.speed = EnemyAiLoader.speeds[kind];
        this.lives = EnemyAiLoader.lives[kind];
        this.attackDelay = EnemyAiLoader.attackDelays[kind];
        this.holdTime = EnemyAiLoader.holdTimes[kind];
    }

    /**
     * Starts patrolling from the home point, facing right.
     */
    public final void activate() {
        // Must follow setTarget, since the home point becomes the position.
        this.posX = this.targetX;
        this.posY = this.targetY;
        this.visible = true;
        this.frame = 1;
        this.hitState = 0;
        this.setMode(0, 1);
    }

    /**
     * Patrol and holding loop their action (-1); attack, hurt and defeat play once. timer restarts
     * at 0, so every state counts its frames from here.
     */
    private void setMode(int state, int action) {
        this.state = state;
        this.timer = 0;
        this.sprite.loops = 0;
        this.sprite.play(action, state == 0 || state == 4 ? -1 : 1);
    }

    public final void autoMove() {
        // A beaten enemy lets a player it touches go at once; any other starts holding him.
        if (this.hitState == 1 && this.state == 3) {
            this.letGo(this.world.context.player);
        } else if (this.hitState == 1 && this.state != 4) {
            this.setMode(4, 5);
        }
        ++this.timer;
        switch (this.state) {
        case 0: {
            // Turns at either end of the patrol; attacks once the delay is over and the player
            // stands within reach of the attack zone.
            this.posX += this.frame == 1 ? this.speed : -this.speed;
            // The turn comes only after the step, so the enemy can pass an end by up to speed
            // pixels.
            if (this.posX >= this.targetX + this.range) {
                this.frame = 0;
            } else if (this.posX <= this.targetX - this.range) {
                this.frame = 1;
            }
            Body player = this.world.context.player;
            // timer counts from the last setMode, so the attack delay starts again after every
            // attack or knock-back.
            if (this.timer >= this.attackDelay && player.visible
                    && GameUtil.abs(player.posX - this.posX) < 48 && GameUtil.abs(player.posY - this.posY) < 40) {
                this.frame = player.posX < this.posX ? 0 : 1;
                this.setMode(1, 2);
                // Returns before advance, so the new action is not stepped in the frame it starts.
                return;
            }
            break;
        }
        case 1:
        case 2:
            if (this.timer >= (this.state == 1 ? ATTACK_TIME : HURT_TIME)) {
                this.setMode(0, 1);
                return;
            }
            break;
        case 3:
            // A beaten enemy stays in state 3; from frame 10 it is only hidden, and timer keeps
            // counting.
            if (this.timer >= DEFEAT_TIME) {
                this.visible = false;
            }
            break;
        case 4:
            // A holdTime of 0 lets go on the first holding frame.
            if (this.timer >= this.holdTime) {
                this.letGo(this.world.context.player);
                this.setMode(0, 1);
                return;
            }
            break;
        }
        this.sprite.advance();
    }

    /**
     * Lets the caught player go beside the enemy, hurt; a type 8 shows itself again.
     */
    private void letGo(Body player) {
        // The player lands 40 pixels on the side the enemy faces away from, then takes a hit from
        // it.
        this.hitState = 0;
        this.visible = true;
        player.setActive(true);
        player.visible = true;
        player.posX = this.posX + (this.frame == 1 ? -KNOCK_DISTANCE : KNOCK_DISTANCE);
        player.posY = this.posY;
        player.setState(0);
        player.hitBy(this);
    }

    /**
     * Reacts to the actor that hit it (the player's attack or a thrown charge object): one life
     * less and knocked away from the hitter, or beaten when no life is left. Hits while beaten or
     * while holding the player are ignored.
     */
    public final void takeHit(Actor hitter) {
        if (this.state >= 3) {
            return;
        }
        // A hitter on the left or at the same x pushes the enemy to its right. For example, a
        // hitter at 100 and an enemy at 120 put the enemy at 140.
        this.posX = hitter.posX + (hitter.posX <= this.posX ? KNOCK_DISTANCE : -KNOCK_DISTANCE);
        // lives drops before the test, so a table value of 1 or 0 is beaten by the first hit.
        if (--this.lives <= 0) {
            // A contact flagged before this hit is dropped, so autoMove neither starts a hold nor
            // lets go for it.
            this.hitState = 0;
            this.setMode(3, 4);
        } else {
            this.setMode(2, 3);
        }
    }
}
