package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The animation files tools/gen/GenArt writes, read back through AnimationPlayer as the game plays them. */
public class AnimationResourceTest {

    @BeforeClass
    public static void platform() {
        Emu.init();
    }

    /** GameScreen's revive: playFrames(41,0,0) on each update reaches frame 9, whose zones are the player's. */
    @Test
    public void reviveReachesFrameNineWithThePlayerZones() {
        AnimationPlayer player = new AnimationPlayer("/N00");
        // The bound of 100 updates makes a frame 9 that is never reached fail the assert rather
        // than hang.
        for (int i = 0; i < 100 && player.frameIndex != 9; i++) {
            player.playFrames(41, 0, 0);
        }
        assertEquals(9, player.frameIndex);
        Zone[] zones = player.currentFrame().zones();
        assertEquals(3, zones.length);
        assertEquals(0, zones[0].type);
        assertEquals(-40, zones[0].y);
        assertEquals(40, zones[0].height);
        assertEquals(4, zones[2].type);
        assertEquals(10, zones[2].x);
        player.release();
    }

    /** A start frame beyond the new action's frames declines to play instead of throwing. */
    @Test
    public void startFrameBeyondTheNewActionIsDeclined() {
        AnimationPlayer player = new AnimationPlayer("/N00");
        player.playFrames(41, 0, 0);
        // The action's frame count is one past its last valid frame index.
        player.playFrames(0, 0, player.resource.actions[0].frames.length);
        assertEquals(Boolean.FALSE, Emu.get(player, "playing"));
        player.release();
    }

    /** A frame is drawn at its offset from the anchor: the 24x40 player frame ends just above the anchor. */
    @Test
    public void frameIsDrawnAtItsOffsetFromTheAnchor() {
        Image image = Image.createImage(100, 100);
        AnimationPlayer player = new AnimationPlayer("/N00");
        player.render(image.getGraphics(), 50, 60);
        player.release();
        // With the anchor at (50,60), the 24x40 frame spans x 38..61 (50-12 to 38+23) and y 20..59
        // (60-40 to 20+39).
        assertTrue(painted(image, 38, 20));
        assertTrue(painted(image, 61, 59));
        // These pixels lie one step outside each edge, and the anchor row itself stays unpainted.
        assertTrue(!painted(image, 37, 40));
        assertTrue(!painted(image, 62, 40));
        assertTrue(!painted(image, 50, 19));
        assertTrue(!painted(image, 50, 60));
    }

    /** A missing file leaves an empty animation: playing it is ignored instead of throwing. */
    @Test
    public void missingAnimationPlaysNothing() {
        AnimationPlayer player = new AnimationPlayer("/no_such_animation");
        assertEquals(0, player.resource.actions.length);
        player.play(0, 1);
        assertTrue(player.isStopped());
        player.release();
    }

    private static boolean painted(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // A new mutable image starts white, so any non-white colour counts as painted; alpha is
        // ignored.
        return (rgb[0] & 0xFFFFFF) != 0xFFFFFF;
    }
}
