package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * One animation file "/<name>.bin" with its images, shared by the AnimationPlayers playing it.
 *
 * File: byte image count, image names (UTF, loaded as "/" + name); short action count; per
 * action short frame count; per frame short duration, byte image index, short source x, y,
 * width, height, short draw offset x, y from the anchor, byte zone count; per zone byte type,
 * short x, y, width, height.
 */
public final class AnimationResource {
    public String path;
    public AnimationAction[] actions = new AnimationAction[0];
    private String[] imageNames = new String[0];
    private Image[] images;

    /**
     * @param delayLoad if set, the images are loaded when a frame is first drawn instead of now
     */
    public AnimationResource(String path, boolean delayLoad) {
        this.path = path;
        try {
            DataInputStream in = GameUtil.openStream(path);
            // The count is a signed byte, so a file lists at most 127 images; the frame image
            // index and the zone count are signed bytes as well.
            String[] names = new String[in.readByte()];
            for (int i = 0; i < names.length; i++)
                names[i] = in.readUTF();
            AnimationAction[] list = new AnimationAction[in.readShort()];
            for (int a = 0; a < list.length; a++) {
                AnimationAction action = new AnimationAction();
                int count = in.readShort();
                action.frames = new AnimationFrame[count];
                action.durations = new int[count];
                for (int f = 0; f < count; f++) {
                    AnimationFrame frame = new AnimationFrame();
                    frame.resource = this;
                    action.durations[f] = in.readShort();
                    frame.image = in.readByte();
                    frame.srcX = in.readShort();
                    frame.srcY = in.readShort();
                    frame.width = in.readShort();
                    frame.height = in.readShort();
                    frame.offsetX = in.readShort();
                    frame.offsetY = in.readShort();
                    frame.zones = new Zone[in.readByte()];
                    for (int z = 0; z < frame.zones.length; z++) {
                        Zone zone = new Zone();
                        zone.type = in.readByte();
                        zone.x = in.readShort();
                        zone.y = in.readShort();
                        zone.width = in.readShort();
                        zone.height = in.readShort();
                        frame.zones[z] = zone;
                    }
                    action.frames[f] = frame;
                }
                list[a] = action;
            }
            in.close();
            // Both lists are replaced only after the whole file is read, so a missing or truncated
            // file leaves them empty, never half filled.
            imageNames = names;
            actions = list;
        } catch (Exception e) {
            // Like the other loaders: the trace is printed and the animation stays empty.
            e.printStackTrace();
        }
        // Without delayLoad the images are read here even when the file failed, which gives an
        // empty image array.
        if (!delayLoad)
            loadImages();
    }

    private void loadImages() {
        // Each entry is what GameUtil.loadImage returns; a null entry makes AnimationFrame.draw
        // skip every frame of that image.
        images = new Image[imageNames.length];
        for (int i = 0; i < images.length; i++)
            images[i] = GameUtil.loadImage("/" + imageNames[i]);
    }

    /** Image i, loading the images first if they are not loaded. */
    Image image(int i) {
        // Null both before the first load and after unload.
        if (images == null)
            loadImages();
        return images[i];
    }

    /** AnimationPlayer counts the players of each resource itself; nothing is kept here. */
    public void addPlayer(AnimationPlayer player) {
    }

    public void removePlayer(AnimationPlayer player) {
    }

    /** Drops the images; a later draw loads them again. */
    public void unload() {
        // Players keep their frames; every image is read again on the next draw.
        images = null;
    }
}
