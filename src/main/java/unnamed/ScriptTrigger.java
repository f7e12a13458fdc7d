package unnamed;

/**
 * One scripted event on a map stage; the type selects how trigger decides to fire and whether the
 * trigger then removes itself.
 */
public final class ScriptTrigger {

    /**
     * Area checked against the player's position (type 0) or the player's collision zones (type 4).
     */
    public Rect rect;

    /**
     * ID of the script to be run when triggered
     */
    public String script;

    /**
     * Type of event "trigger"
     */
    public int type;

    /**
     * Flag passed on when the script is created.
     */
    public boolean once;

    /**
     * Actor the script is created for; type 2 also checks the player's distance to it.
     */
    private Actor npc;

    public final String toString() {
        // Throws if npc is null, since zOrder is read directly.
        return "event[script=" + this.script + " npc=" + this.npc.zOrder + " rect=" + this.rect + " stype=" + this.type + "]";
    }

    /**
     * The flag argument is ignored; rect, script, type and once stay at their defaults until
     * assigned.
     */
    public ScriptTrigger(boolean flag, Actor npc) {
        this.npc = npc;
    }

    /**
     * Check whether this event needs to be triggered at this time.
     * @param scene
     * @return Whether the event has been triggered.
     */
    public final boolean trigger(MapScene scene) {
        Actor wearer = scene.player;
        TileMap stage = scene.stage;
        // Type 1 fires unconditionally on the first check and unregisters itself, so it runs once.
        if (this.type == 1) {
            ScriptState state = CommandRunner.create(this.script, this.npc, this.once);
            CommandRunner.run(state);
            unregister(stage);
            return true;
        } else if (this.type == 0) {
            // Whether the wearer's position lies inside the rect.
            Rect area = this.rect;
            int px = wearer.posX;
            int py = wearer.posY;
            int areaWidth = area.width;
            int areaHeight = area.height;
            boolean inside = false;
            // The OR is negative only if either size is negative, so one test rejects both; the
            // wrap checks on right and bottom tolerate overflow, giving the same test as
            // GameUtil.pointInRect.
            if ((areaWidth | areaHeight) >= 0 && px >= area.x && py >= area.y) {
                int right = areaWidth + area.x;
                int bottom = areaHeight + area.y;
                inside = (right < area.x || right > px) && (bottom < area.y || bottom > py);
            }
            if (inside) {
                ScriptState state = CommandRunner.create(this.script, this.npc, this.once);
                CommandRunner.run(state);
                // A type 0 trigger stays registered and fires again on every check while the
                // wearer is inside.
                return true;
            }
        } else if (this.type == 4) { // If this is an encounter script event:
            boolean flag = false; // On map_1 the script only runs after at least two defeats.
            if (stage.mapName.equals("map_1") || stage.mapName.equals("map_1.map")) {
                // On map_1 this trigger is suppressed while defeatCount is 0 or 1.
                if (MapScene.defeatCount < 2) {
                    flag = true;
                }
            }
            if (!flag) {
                Zone[] collisionZones = wearer.sprite.currentFrame().zones();

                for (int j = 0; j < collisionZones.length; j++) { // For each zone:
                    // Only zones of type 0 on the wearer's current frame count; other zone types
                    // never fire the trigger.
                    if (collisionZones[j].type == 0) {
                        Rect zoneRect = new Rect(wearer.posX + collisionZones[j].x, wearer.posY + collisionZones[j].y, collisionZones[j].width, collisionZones[j].height);

                        // If the script zone overlaps with the wearer's collision zone:
                        Rect area = this.rect;
                        int areaWidth = area.width;
                        int areaHeight = area.height;
                        boolean overlaps = false;
                        if (zoneRect.width > 0 && zoneRect.height > 0 && areaWidth > 0 && areaHeight > 0) {
                            int zoneRight = zoneRect.width + zoneRect.x;
                            int zoneBottom = zoneRect.height + zoneRect.y;
                            int areaRight = areaWidth + area.x;
                            int areaBottom = areaHeight + area.y;
                            // Edges touching exactly count as no overlap; each "right >= x" guard
                            // treats an overflowed edge as not separating.
                            overlaps = !((zoneRight >= zoneRect.x && zoneRight <= area.x)
                                    || (zoneBottom >= zoneRect.y && zoneBottom <= area.y)
                                    || (areaRight >= area.x && areaRight <= zoneRect.x)
                                    || (areaBottom >= area.y && areaBottom <= zoneRect.y));
                        }
                        if (overlaps) {
                            ScriptState state = CommandRunner.create(this.script, this.npc, this.once);
                            CommandRunner.run(state);
                            unregister(stage);
                            return true;
                        }
                    }
                }
            }
        } else if (this.type == 2) {
            Actor target = this.npc;
            // Never fires for a hidden npc, or when the player is the npc itself.
            if (!target.visible || wearer.equals(this.npc)) {
                return false;
            }

            target = this.npc;
            // Throws ClassCastException if the scene's player is not a Body, even before
            // the distance check.
            Body playerActor = (Body) wearer;
            // Fires on every check while within 32 pixels, and never unregisters.
            if (wearer.distanceTo(target) < 32) {
                ScriptState state = CommandRunner.create(this.script, this.npc, this.once);
                CommandRunner.run(state);
            } else {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Remove this trigger from the list of registered triggers.
     * @param scene
     */
    private synchronized void unregister(TileMap scene) {
        // Synchronized on this trigger, not on the list; removal happens while the caller may
        // still be walking eventList.
        scene.eventList.removeElement(this);
    }
}
