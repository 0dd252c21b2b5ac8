/*
 * Plays game sounds through one shared SoundPool, keyed by the constants below. init must run
 * first: it reads the mute and volume preferences and loads every sample into entries, which play
 * and stop look up by key. Each entry keeps only its latest stream id, so stop can end only the
 * most recent playback of that sound.
 */
package app.gameplay;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;

import com.talsarix.talsaRixLib.BaseApplication;
import storage.Preferences;
import com.zenlelor.android.jolly_card.R;

public class SoundManager {
	private static SparseArray<SoundEntry> entries = new SparseArray<SoundEntry>();
	private static SoundPool soundPool;
	private static boolean muted = false;
	private static float volume = 0.5f;

	/**
	 * Pausing only blocks new plays; streams already running keep going.
	 */
	private static boolean paused = false;

	public final static int C0 = 0;
	public final static int C1 = 1;
	public final static int C2 = 2;
	public final static int C3 = 3;
	public final static int C4 = 4;
	public final static int C5 = 5;
	public final static int HOLD = 6;
	public final static int UNHOLD = 7;
	public final static int WIN = 8;
	public final static int GAMBLE_LOW = 9;
	public final static int GAMBLE_HIGH = 10;
	public final static int BET = 11;
	public final static int INTRO = 12;
	
	public static void pause() {
		paused = true;
	}
	public static void resume() {
		paused = false;
	}
	
	public static boolean isMuted() {
		return muted;
	}

	public static void init() {
		// Repeated calls neither reload samples nor reread preferences.
		if (soundPool != null)
			return;
		
		Context context = BaseApplication.getAppContext();

		muted = Preferences.getBoolean("sound_mute",false);
		// The default of 80 gives 80 / 200 = 0.4.
		volume = (float)Preferences.getInt("sound_volume",80) / 200;

		// At most five streams play at once.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

		entries.append(C0, new SoundEntry(soundPool.load(context, R.raw.c0, 1)));
		entries.append(C1, new SoundEntry(soundPool.load(context, R.raw.c1, 1)));
		entries.append(C2, new SoundEntry(soundPool.load(context, R.raw.c2, 1)));
		entries.append(C3, new SoundEntry(soundPool.load(context, R.raw.c3, 1)));
		entries.append(C4, new SoundEntry(soundPool.load(context, R.raw.c4, 1)));
		entries.append(C5, new SoundEntry(soundPool.load(context, R.raw.c5, 1)));
		entries.append(HOLD, new SoundEntry(soundPool.load(context, R.raw.hold, 1)));
		entries.append(UNHOLD, new SoundEntry(soundPool.load(context, R.raw.unhold, 1)));
		entries.append(WIN, new SoundEntry(soundPool.load(context, R.raw.win, 1)));
		entries.append(GAMBLE_LOW, new SoundEntry(soundPool.load(context, R.raw.gamble_low, 1)));
		entries.append(GAMBLE_HIGH, new SoundEntry(soundPool.load(context, R.raw.gamble_high, 1)));
		
		entries.append(INTRO, new SoundEntry(soundPool.load(context, R.raw.intro, 1)));
		entries.append(BET, new SoundEntry(soundPool.load(context, R.raw.bet, 1)));
	}

	public static void play(int soundId) {
		playWithVolume(soundId, 1.0f);
	}

	public static void playWithVolume(int soundId, float lvolume) {
		if (muted)
			return;
		if(paused)
			return;
		SoundEntry entry = entries.get(soundId);
		// The gain is base volume times lvolume: 0.4 * 1.0 = 0.4 through play().
		entry.streamId = soundPool.play(entry.soundId, volume * lvolume, volume * lvolume, 1, 0, 1.0f);
	}
	
	public static void playExclusive(int soundId) {
		// Stops WIN through BET, ids 8 to 11; INTRO (12) keeps playing.
		for(int cid=WIN;cid<=BET;cid++)
			stop(cid);
		playWithVolume(soundId, 1.0f);
	}

	public static void setMuted(boolean mute) {
		// Stored under sound_mute, which init reads back; running streams are not stopped.
		Preferences.putBoolean("sound_mute", mute);
		SoundManager.muted = mute;
	}

	public static void stop(int soundId) {
		SoundEntry entry = entries.get(soundId);
		// Zero means no tracked stream; it is reset after stopping, so a second stop does nothing.
		if (entry.streamId > 0) {
			soundPool.stop(entry.streamId);
			entry.streamId = 0;
		}
	}
}
