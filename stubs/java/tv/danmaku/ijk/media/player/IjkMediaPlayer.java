// Stand-in for ijkplayer's IjkMediaPlayer: the one-time library load (the stand-in player has no native libraries).
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {

	public static IjkLibLoader sLocalLibLoader = new IjkLibLoader() {
	};

	private static boolean mIsLibLoaded = false;

	public static void loadLibrariesOnce(IjkLibLoader libLoader) {
		synchronized (IjkMediaPlayer.class) {
			mIsLibLoaded = true;
		}
	}
}
