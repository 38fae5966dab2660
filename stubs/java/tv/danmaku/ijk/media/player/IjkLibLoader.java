// Stand-in for ijkplayer's IjkLibLoader: the loader handed to IjkMediaPlayer.loadLibrariesOnce.
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
}
