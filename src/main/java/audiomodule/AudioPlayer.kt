package audiomodule

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri

/**
 * Plays one URI at a time with MediaPlayer; a new play ends the one before.
 */
class AudioPlayer(private val context: Context) {
    private var mediaPlayer: MediaPlayer? = null

    fun play(uri: Uri, loop: Boolean) {
        stop()
        mediaPlayer = MediaPlayer().apply {
            setDataSource(context, uri)
            isLooping = loop
            setOnPreparedListener { it.start() }
            prepareAsync()
        }
    }

    fun stop() {
        mediaPlayer?.let {
            if (it.isPlaying) it.stop()
            it.release()
        }
        mediaPlayer = null
    }
}
