/*
 * Holds a loaded sample id and its latest stream id, zero when none.
 */
package app.gameplay;

class SoundEntry {
	public int soundId;
	public int streamId = 0;

	public SoundEntry(int res) {
		this.soundId = res;
	}
}
