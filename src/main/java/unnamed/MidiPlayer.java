package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Wraps a MIDI resource file loaded via {@code Manager.createPlayer}.
 *
 * The MIDI file must be placed in the JAR root directory with the name
 * {@code /<name>.mid}.
 *
 * All public methods are null-safe to prevent NPEs if the resource is missing.
 */
public final class MidiPlayer {

	/** MIME type passed to {@code Manager.createPlayer}. */
	private static final String MIDI_MIME_TYPE = "audio/midi";

	private Player player;

	/**
	 * Load a MIDI file from the JAR root and prepare it for playback
	 * with an infinite loop.
	 */
	public MidiPlayer(String name) {
		String path = "/" + name + ".mid";
		InputStream stream = getClass().getResourceAsStream(path);
		try {
			// A missing resource gives a null stream; whatever that makes createPlayer throw is
			// caught below and leaves the player null.
			player = Manager.createPlayer(stream, MIDI_MIME_TYPE);
			player.realize();
			player.prefetch();
			// A loop count of -1 repeats playback without end.
			player.setLoopCount(-1);
		} catch (Exception e) {
			// Player stays null; all methods are null-safe.
		}
	}

	/** Stop the player if it is currently started. */
	public final void stop() {
		if (player != null && player.getState() == Player.STARTED) {
			try {
				player.stop();
			} catch (MediaException e) {
				// Ignore media-state exceptions on stop.
			}
		}
	}

	/** Start the player if it is in PREFETCHED state. */
	public final void start() {
		// Only a prefetched player starts, so calling start while it is already playing does
		// nothing.
		if (player != null && player.getState() == Player.PREFETCHED) {
			try {
				player.start();
			} catch (MediaException e) {
				// Ignore media-state exceptions on start.
			}
		}
	}

	/**
	 * Close and release the player resources.
	 */
	public final void close() {
		if (player == null) return;
		// The reference is dropped after closing, so later calls become no-ops.
		player.close();
		player = null;
	}
}
