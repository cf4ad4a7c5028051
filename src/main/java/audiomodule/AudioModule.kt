/*
 * Exposes microphone capture and URI playback to JavaScript as an Expo module. On creation it
 * stores the app context, registers itself as the recorder's PCM callback and builds the
 * AudioPlayer. Each chunk the recorder delivers is Base64-encoded and sent as an "onPcmData" event
 * with fixed format fields. Functions that read appCtx depend on OnCreate having run first, since
 * it is lateinit. OnDestroy stops both recording and playback.
 */
package audiomodule

import android.Manifest
import android.net.Uri
import android.util.Base64
import expo.modules.interfaces.permissions.Permissions
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class AudioModule : Module(), PcmDataCallback {
    private val recorder: NativePcmRecorder = NativePcmRecorder()
    private lateinit var appCtx: AppContext
    private var player: AudioPlayer? = null

    /**
     * Runs on the recorder's thread, which passes an array trimmed to readSize, so the whole array
     * is encoded; empty or negative sizes send no event.
     */
    override fun onPcmData(data: ByteArray, readSize: Int) {
        if (readSize <= 0) {
            return
        }

        // Convert ByteArray to Base64 string
        val base64Data = Base64.encodeToString(data, Base64.NO_WRAP)

        sendEvent(
            "onPcmData",
            mapOf(
                "data" to base64Data,
                "sampleRate" to 24000,
                "channelCount" to 1,
                "frameCount" to readSize / 2, // 16-bit mono: two bytes a frame
                "bitsPerSample" to 16,
            )
        )
    }

    override fun definition() = ModuleDefinition {
        Name("LorlevexAudioModule")

        Events("onPcmData")

        OnCreate {
            appCtx = this@AudioModule.appContext
            recorder.setDataCallback(this@AudioModule)
            player = AudioPlayer(appCtx.reactContext!!)
        }

        OnDestroy {
            recorder.stopRecording()
            player?.stop()
        }

        AsyncFunction("prepareAudioSession") {
        }

        AsyncFunction("requestRecordingPermissionsAsync") { promise: Promise ->
            Permissions.askForPermissionsWithPermissionsManager(
                appContext.permissions,
                promise,
                Manifest.permission.RECORD_AUDIO,
            )
        }

        AsyncFunction("getRecordingPermissionsAsync") { promise: Promise ->
            Permissions.getPermissionsWithPermissionsManager(
                appContext.permissions,
                promise,
                Manifest.permission.RECORD_AUDIO,
            )
        }

        // The options map is accepted but not read.
        AsyncFunction("startRecording") { _: Map<String, Any> ->
            recorder.startRecording()
        }

        AsyncFunction("stopRecording") {
            recorder.stopRecording()
        }

        AsyncFunction("startPlayback") { audioSource: Map<String, Any>, options: Map<String, Any> ->
            val context = appCtx.reactContext!!
            // Only "url" sources play. Any other type, or a missing "uri", does nothing, and the
            // call still completes normally.
            val type = audioSource["type"] as? String ?: "url"
            val loop = options["loop"] as? Boolean ?: false
            if (type == "url") {
                val uriString = audioSource["uri"] as? String
                if (uriString != null) {
                    val uri = Uri.parse(uriString)
                    player?.play(uri, loop)
                }
            }
        }

        AsyncFunction("stopPlayback") {
            player?.stop()
        }
    }
}
