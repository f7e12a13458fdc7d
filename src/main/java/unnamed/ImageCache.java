/*
 * Caches images by name in a Hashtable, so each name goes through GameUtil.loadImageSized only
 * once, with "/" prefixed to form the path. clear drops every entry.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public abstract class ImageCache {
	private Hashtable cache;

	public ImageCache() {
		try {
			cache = new Hashtable();
		} catch (Exception e) {
			String message = "hashtable error:" + e.toString();
		}
	}

	public final Image loadImage(String s, int size) {
		if (cache.containsKey(s))
			return (Image) cache.get(s);
		// size matters only on the first load of a name. Later calls return the cached image
		// whatever size they pass.
		Image image = GameUtil.loadImageSized("/" + s, size);
		if (!cache.containsKey(s))
			cache.put(s, image);
		return image;
	}

	public void clear() {
		cache.clear();
	}
}
