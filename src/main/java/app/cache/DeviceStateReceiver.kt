/*
 * Turns headset, noisy-audio, low-battery and power-connected broadcasts into timing events.
 * register subscribes to the four actions and onReceive maps each one to a TimingType.
 * dispatchEvent then looks up a video group and calls onEvent only when one is found. Headset and
 * noisy-audio broadcasts become MUSIC events only while music is already playing.
 */
package app.cache

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import com.lorlevex.picaaland.lib.data.CombinedVideoGroup
import com.lorlevex.picaaland.lib.data.TimingType
import kotlinx.coroutines.launch

/**
 * Receiver for device state changes.
 * Looks up a video group for the matching event type and passes it to onEvent.
 */
class DeviceStateReceiver(
    private val onEvent: (TimingType, CombinedVideoGroup) -> Unit
) : BroadcastReceiver() {

    fun register(context: Context) {
        android.util.Log.d("DeviceStateReceiver", "Registering DeviceStateReceiver")
        val filter = IntentFilter().apply {
            // This string is the value of AudioManager.ACTION_AUDIO_BECOMING_NOISY, which
            // onReceive matches.
            addAction("android.media.AUDIO_BECOMING_NOISY")
            addAction(Intent.ACTION_HEADSET_PLUG)
            addAction(Intent.ACTION_BATTERY_LOW)
            addAction(Intent.ACTION_POWER_CONNECTED)
        }

        // If registration throws, the receiver stays unregistered and no events arrive, and the
        // caller is not told.
        try {
            context.registerReceiver(this, filter)
        } catch (e: Throwable) {
            // Registration failures are ignored
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            Intent.ACTION_HEADSET_PLUG -> handleMusicActive(context)
            AudioManager.ACTION_AUDIO_BECOMING_NOISY -> handleMusicActive(context)
            Intent.ACTION_BATTERY_LOW -> dispatchEvent(context, TimingType.LOW_BATTERY)
            Intent.ACTION_POWER_CONNECTED -> {
                android.util.Log.d("DeviceStateReceiver", "Power connected event received")
                dispatchEvent(context, TimingType.CHARGING)
            }
        }
    }

    private fun handleMusicActive(context: Context?) {
        // A null context or a service of another type leaves audioManager null, and the == true
        // check treats that as not playing.
        val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        val isMusicPlaying = audioManager?.isMusicActive == true

        if (!isMusicPlaying) return
        dispatchEvent(context, TimingType.MUSIC)
    }

    private fun dispatchEvent(context: Context?, type: TimingType) {
        // The lookup runs in a launched coroutine, so onReceive returns before
        // fetchSpecialSchedule completes; a null group is only logged.
        AppContextHolder.INSTANCE.mainScope.launch {
            PlaydataRepository.fetchSpecialSchedule(type).let { group ->
                android.util.Log.d("DeviceStateReceiver", "Triggering special event of type: $type, found video: ${group?.name}")
                if (group != null) onEvent(type, group)
            }
        }
    }
}
