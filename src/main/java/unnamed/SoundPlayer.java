/*
 * Loads sounds by id from the "/snd" resource into static players that are realized and
 * prefetched, and plays one sound at a time. loadSounds must run before playSound can find a
 * player, and releaseSounds closes the chosen ones. The listener tracks playback in state: 1 after
 * a load, 2 once a player starts and 3 at end of media. stopSound acts only in state 2.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements PlayerListener {
	// "/snd" layout: sound count, a table of unsigned short offsets, then per sound a type byte, a length and the data.
	public final void loadSounds(int[] ids) {
		InputStream resource = this.getClass().getResourceAsStream("/snd");
		DataInputStream index = new DataInputStream(resource);

		try {
			if (players == null) {
				// The first call sizes both arrays from the count byte; later calls just step past
				// it.
				players = new Player[index.read()];
				streams = new ByteArrayInputStream[players.length];
			} else {
				index.read();
			}

			for (byte i = 0; i < ids.length; ++i) {
				if (ids[i] < players.length && players[ids[i]] == null) {
					// The index stream sits just past the count byte, so skipping 2*id reaches
					// that sound's table entry.
					index.skip((long) (2 * ids[i]));
					int offset = index.readUnsignedShort();
					DataInputStream data;
					(data = new DataInputStream(this.getClass().getResourceAsStream("/snd"))).skip((long) offset);
					byte type = (byte) data.read();
					byte[] bytes;
					data.read(bytes = new byte[data.readUnsignedShort()]);
					data.close();
					streams[ids[i]] = new ByteArrayInputStream(bytes);
					if (type == 0) {
						players[ids[i]] = Manager.createPlayer(streams[ids[i]], "audio/x-wav");
					} else {
						players[ids[i]] = Manager.createPlayer(streams[ids[i]], "audio/midi");
					}

					players[ids[i]].addPlayerListener(this);
					players[ids[i]].realize();
					players[ids[i]].prefetch();
					index.close();
					(index = new DataInputStream(this.getClass().getResourceAsStream("/snd"))).skip(1L);
				}
			}
			index.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set to 1 even if an exception stopped loading part way.
		state = 1;
	}

	public static final void releaseSounds(int[] ids) {
		try {
			byte i = 0;

			// The first id in the list that has a player is released, then the rest in turn.
			while (i < ids.length && players[ids[i]] == null) {
				++i;
			}

			if (i >= ids.length) {
				return;
			}

			players[ids[i]].stop();
			players[ids[i]].close();
			players[ids[i]] = null;
			streams[ids[i]] = null;
			releaseSounds(ids);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public final void playerUpdate(Player player, String event, Object eventData) {
		if (event == "endOfMedia") {
			state = 3;
		} else if (event == "started") {
			state = 2;
		}

	}

	public static final void playSound(byte id, byte loopCount) {
		if (enabled && players != null && id < players.length && id >= 0 && players[id] != null) {
			try {
				if (current >= 0) {
					// 400 is Player.STARTED: while the current sound plays, a request for the same
					// or a higher id is ignored, so only lower ids can interrupt it.
					if (players[current] != null && players[current].getState() == 400 && current <= id) {
						return;
					}

					if (players[current] != null) {
						players[current].stop();
					}
				}

				current = id;
				players[current].setLoopCount(loopCount);
				players[current].start();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}

	public static final void stopSound() {
		if (players != null && current >= 0 && players[current] != null) {
			if (state == 2) {
				try {
					players[current].stop();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	public static Player[] players;
	public static ByteArrayInputStream[] streams;
	public static boolean enabled = true;
	public static byte state = 0;
	public static byte current = -1;
}
