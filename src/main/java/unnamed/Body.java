package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The player (mode 1, animation from entry row 0), moved through its PlayerSprite. Keys act only
 * while GameData.playerInControl is set, that is while no script holds the player; falling, landing and the
 * timers always run. States: 0 standing, 1 walking, 2 in the air, 14 in the air with a hand out,
 * 12 hanging from the held object, 8 captured, 19 dead.
 */
public final class Body extends Actor {
    /** Added to the vertical velocity every frame; the fall speed stops at MAX_FALL. */
    private static final int GRAVITY = 5;
    private static final int MAX_FALL = 16;
    /** Frames of the `#` power, of the safe time after a hit and of an attack. */
    private static final int POWER_TIME = 60;
    private static final int HURT_TIME = 20;
    private static final int ATTACK_TIME = 8;

    public PlayerSprite holder;
    public int state = 0;
    /** Body centre in map pixels: the point tested against the stage triggers. */
    public int centerX;
    public int centerY;
    /** Body centre in map pixels: the spotlight centre on a dark stage. */
    public int spriteX;
    public int spriteY;
    public boolean reloadMap;
    /** [3] and [4]: the left or right hand is out to grab. */
    public boolean[] handOut = new boolean[5];
    public boolean holding;
    public boolean blocking;
    public boolean invincible;
    public boolean stunned;
    /** Set by a push from an enemy until the player lands. */
    public boolean pushed;
    public boolean revived;
    /** Hand hanging on holder.controller: 1 left, 2 right. */
    private int hold;
    private int anim = 1;
    private int attackAnim;
    private int powerTimer;
    private int hurtTimer;
    private int attackTimer;
    private int swing;

    public Body(int index, TileMap world) {
        super(index, world, 1);
        holder = new PlayerSprite(this);
        behaviour = holder;
    }

    /**
     * A player who gave up with no heart left starts the next map with full hearts.
     */
    public void initState() {
        // Full hearts are given only when none are left; a hurt player keeps his count.
        if (SaveManager.getHearts() == 0) {
            SaveManager.setHearts(SaveManager.maxHearts);
        }
        setState(0);
        powerTimer = 0;
        hurtTimer = 0;
        attackTimer = 0;
        holder.setMode(1);
        holder.active = true;
        setAnim(1);
        mark();
    }

    public void setState(int s) {
        state = s;
        // Any new state drops the grip, both hands, the push, the block, the held actor and the
        // velocity.
        hold = 0;
        handOut[3] = false;
        handOut[4] = false;
        pushed = false;
        blocking = false;
        holder.setController(null);
        holder.applyFriction();
    }

    /** Plays a player action: finite ones (attacks, hurt, dead, level-up) stop on their last frame. */
    public void setAnim(int action) {
        if (action != anim) {
            anim = action;
            // A new action restarts its loop count; calling again with the same action lets it
            // play on.
            sprite.loops = 0;
        }
        sprite.play(anim, anim == 5 || anim == 6 || anim == 9 || anim == 10 || anim == 22 ? 1 : -1);
    }

    public void setActive(boolean active) {
        holder.active = active;
    }

    /** Called by a hand touching a mode-5 actor while that hand is out. */
    public void setHold(int hand) {
        // A fresh grab starts the swing from 0; changing hands while hanging keeps its phase.
        if (state != 12) {
            swing = 0;
        }
        state = 12;
        hold = hand;
        holder.velocityX = 0;
        holder.velocityY = 0;
    }

    /**
     * The player's hit or attack zone beat the actor (how 0): he bounces off it; a plain touch
     * (how 1) pushes him away from it.
     */
    public void bounceOff(Actor actor, int how) {
        holder.velocityY = holder.bounceSpeed;
        if (how == 1) {
            holder.velocityX = posX < actor.posX ? -holder.radius / 2 : holder.radius / 2;
            pushed = true;
        }
        if (state != 12) {
            state = 2;
        }
    }

    /**
     * An attack hit the player: one heart is lost and up to five bananas fly off; with no heart
     * left he dies (state 19), takes no more hits, and a revive reloads this map.
     */
    public void hitBy(Actor actor) {
        // Once dead, no more hearts or bananas are lost.
        if (state == 19) {
            return;
        }
        SaveManager.addHearts(-1);
        // At most five bananas are lost: 3 held loses 3, 12 held loses 5; they are added to
        // lostBananaSpawner.pending.
        int lost = SaveManager.getCoins() < 5 ? SaveManager.getCoins() : 5;
        SaveManager.addCoins(-lost);
        world.context.lostBananaSpawner.pending += lost;
        if (SaveManager.getHearts() == 0) {
            setState(19);
            setAnim(10);
            reloadMap = true;
            return;
        }
        setState(2);
        hurtTimer = HURT_TIME;
        // Both flags are worked out again from the timers on every autoMove.
        invincible = true;
        stunned = true;
        holder.velocityX = posX < actor.posX ? -holder.radius / 2 : holder.radius / 2;
        holder.velocityY = holder.bounceSpeed;
    }

    /** Offset from posX to the centre of the hand zone of the given type. */
    public int handOffsetX(int zoneType) {
        Zone zone = zone(zoneType);
        // Without that zone in the current frame, hand 3 is taken 16 pixels left and any other
        // hand 16 right.
        return zone == null ? (zoneType == 3 ? -16 : 16) : zone.x + zone.width / 2;
    }

    /** Where a held object sits: at the hand whose offset handOffsetX gave. */
    public int[] positionAt(int slotX) {
        Zone zone = zone(3);
        return new int[] {posX + slotX, posY + (zone == null ? -32 : zone.y + zone.height)};
    }

    /** Direction of the swing (SinCosTable index): up-right or up-left. */
    public int getAngle() {
        return SinCosTable.cos(swing) >= 0 ? 4 : 12;
    }

    public void autoMove() {
        // During a scripted move or a one-off action the timers stand still and no key is read.
        if (moving || playingOnce) {
            super.autoMove();
            mark();
            return;
        }
        // The power mode drops back to 1 on the very frame the timer reaches 0.
        if (powerTimer > 0 && --powerTimer == 0) {
            holder.setMode(1);
        }
        if (hurtTimer > 0) {
            hurtTimer--;
        }
        invincible = powerTimer > 0 || hurtTimer > 0;
        stunned = hurtTimer > 0;
        if (attackTimer > 0 && --attackTimer == 0) {
            blocking = false;
        }
        if (holder.active && state != 19 && state != 8 && anim != 22) {
            // While a script holds the player both read as 0, so no key acts.
            int press = GameData.playerInControl ? GameData.selectedIndex : 0;
            int held = GameData.playerInControl ? GameData.switchCount : 0;
            // pay runs only after the key matched, so nothing is spent on other keys.
            if (press == 10 && pay(0, "进入无敌状态")) {
                powerTimer = POWER_TIME;
                invincible = true;
                holder.setMode(2);
            }
            // The heart check comes before pay, so bananas are never spent at full hearts.
            if (press == 9 && SaveManager.getHearts() < SaveManager.maxHearts && pay(4, "增加生命")) {
                SaveManager.addHearts(1);
            }
            if (state == 12) {
                hang(press);
            } else {
                steer(press, held);
                fall();
            }
            // The hurt action comes first: hitBy sets 20 and the next autoMove makes it 19, so
            // action 9 shows while the timer runs from 19 down to 13, seven frames. Then come
            // attack, hanging, hand out, rising or falling, walking and standing.
            setAnim(hurtTimer > HURT_TIME - 8 ? 9 : attackTimer > 0 ? attackAnim : state == 12 ? 8
                    : state == 14 ? 7 : state == 2 ? (holder.velocityY < 0 ? 3 : 4) : state == 1 ? 2 : 1);
        } else {
            setAnim(anim);
        }
        mark();
    }

    /** Draws a blinking ring round the player while the `#` power lasts. */
    public void render(Graphics g) {
        // Drawn for two frames and hidden for two while the power lasts.
        if (powerTimer > 0 && (powerTimer & 2) == 0) {
            g.setColor(0xFFFF00);
            // The 48-pixel ring is centred 20 pixels above posY, on centerY.
            g.drawArc(posX - world.cameraX - 24, posY - world.cameraY - 44, 48, 48, 0, 360);
        }
    }

    /** Spends the price of a BananaPrice row, or queues the banner when bananas are short. */
    private boolean pay(int row, String what) {
        int price = BananaPriceLoader.rows[row].count;
        if (SaveManager.getCoins() < price) {
            GameData.addMessage("您的香蕉不足" + price + "个不能" + what + ".");
            return false;
        }
        SaveManager.addCoins(-price);
        return true;
    }

    private void steer(int press, int held) {
        if (state == 0 || state == 1) {
            // Key 1 jumps; while switches[0] or switches[9] is set, any key jumps.
            if (press == 1 || (press != 0 && (GameData.switches[0] || GameData.switches[9]))) {
                holder.velocityY = holder.jumpSpeed;
                state = 2;
            } else if (press == 5) {
                // Key 5 on the ground bounces up into attack 5; in the air it gives attack 6.
                holder.velocityY = holder.bounceSpeed;
                attack(5);
                state = 2;
            } else if (held == 3 || held == 4) {
                holder.direction = held == 4 ? 1 : 0;
                holder.updateVelocity();
                state = 1;
            } else {
                holder.applyFriction();
                state = 0;
            }
        } else {
            if (press == 5) {
                attack(6);
            }
            // Key values 3 (left) and 4 (right) match the hand zone types 3 and 4.
            if (held == 3 || held == 4) {
                handOut[held] = true;
                state = 14;
            }
        }
    }

    private void attack(int action) {
        attackAnim = action;
        attackTimer = ATTACK_TIME;
        blocking = true;
    }

    /** Gravity, then the move across and the move down, each stopped by tiles and map edges. */
    private void fall() {
        holder.velocityY += GRAVITY;
        if (holder.velocityY > MAX_FALL) {
            holder.velocityY = MAX_FALL;
        }
        // The move across is made before the move down, so a diagonal move against a corner still
        // slides along one axis.
        moveWithCamera(reach(holder.velocityX, 0), 0);
        int dy = reach(0, holder.velocityY);
        moveWithCamera(0, dy);
        // The fall was cut short: moving down means landing, which clears the hands and the push;
        // moving up only stops at the ceiling.
        if (dy != holder.velocityY) {
            if (holder.velocityY > 0 && state != 0 && state != 1) {
                state = 0;
                handOut[3] = false;
                handOut[4] = false;
                pushed = false;
            }
            holder.velocityY = 0;
        } else if (state == 0 || state == 1) {
            state = 2;
        }
    }

    /** The part of a move along one axis (the other is 0) that is free of tiles and map edges. */
    private int reach(int dx, int dy) {
        int sign = dx + dy < 0 ? -1 : 1;
        int length = GameUtil.abs(dx + dy);
        int n = 0;
        // Each pixel is tested in turn and the move stops before the first blocked one.
        while (n < length && checkTileCollision(posX + (dx != 0 ? sign * (n + 1) : 0),
                posY + (dy != 0 ? sign * (n + 1) : 0), dx, dy, dy != 0) <= 0) {
            n++;
        }
        // For dy 16 with the pixel 5 below blocked, pixels 1 to 4 pass and 4 is returned.
        return sign * n;
    }

    /** Hangs by the hand from holder.controller and swings; up or 5 jumps off. */
    private void hang(int press) {
        Actor controller = holder.controller;
        // Losing the held actor, its hiding, or key 1 or 5 makes the player jump off toward the
        // side the swing points.
        if (controller == null || !controller.visible || press == 1 || press == 5) {
            setState(2);
            holder.direction = SinCosTable.cos(swing) >= 0 ? 1 : 0;
            holder.updateVelocity();
            holder.velocityY = holder.jumpSpeed;
            return;
        }
        swing++;
        // A sine value of 500 puts the body 5 pixels off the hang point.
        int x = controller.posX - handOffsetX(hold + 2) + 10 * SinCosTable.sin(swing) / 1000;
        // The hand's centre (its zone bottom less 6) goes to the centre of the held object.
        int y = controller.posY - 6 - positionAt(0)[1] + posY;
        moveWithCamera(x - posX, y - posY);
    }

    private Zone zone(int type) {
        // Zones come from the frame shown now, so hand positions follow the animation.
        Zone[] zones = sprite.currentFrame().zones();
        for (int i = 0; i < zones.length; i++) {
            if (zones[i].type == type) {
                return zones[i];
            }
        }
        return null;
    }

    private void mark() {
        centerX = posX;
        centerY = posY - 20;
        spriteX = centerX;
        spriteY = centerY;
    }
}
