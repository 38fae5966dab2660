// Stand-in for ijkplayer's wiget.media.StringUtils: play times as text.
package tv.danmaku.ijk.media.player.wiget.media;

import java.util.Locale;

public class StringUtils {

	/** "mm:ss", or "hh:mm:ss" from one hour on. */
	public static String generateTime(long time) {
		long totalSeconds = Math.max(time, 0) / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
