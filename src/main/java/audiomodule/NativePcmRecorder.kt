/*
 * Captures microphone PCM with AudioRecord, 16-bit mono at 24000 Hz by default, and pushes chunks
 * to a PcmDataCallback from a dedicated audio-priority thread. startRecording builds and starts
 * the AudioRecord, sets the isRecording flag and spawns a thread that runs recordLoop. That loop
 * polls non-blocking reads until the flag clears or a fatal error code appears. stopRecording
 * clears the flag, stops the recorder, waits up to a second for the thread, and then releases and
 * nulls the shared fields. Chunks read before setDataCallback is called are dropped, because the
 * loop reads the callback for each chunk.
 */
package audiomodule

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Process
import android.util.Log
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.thread
import kotlin.concurrent.withLock
import kotlin.math.max

/**
 * Records microphone PCM on its own thread and hands each chunk to the data callback. Start holds
 * the lock while it sets up, and stop holds it through its cleanup, so a start waits for a stop.
 */
class NativePcmRecorder(
    private val sampleRate: Int = 24000,
    private val channelConfig: Int = AudioFormat.CHANNEL_IN_MONO,
    private val audioFormat: Int = AudioFormat.ENCODING_PCM_16BIT
) {
    /**
     * The lock must be reentrant. startRecording calls stopRecording while holding it, and
     * stopRecording takes it a second time in a nested block.
     */
    private val lock = ReentrantLock()
    private var audioRecord: AudioRecord? = null
    private var recordingThread: Thread? = null

    /**
     * Written by the caller's thread and polled by recordLoop on the recording thread, so it must
     * be volatile for the loop to see a stop promptly.
     */
    @Volatile
    private var isRecording = false

    /**
     * Read from the recording thread each time a chunk arrives.
     */
    private var dataCallback: PcmDataCallback? = null

    fun setDataCallback(callback: PcmDataCallback?) {
        this.dataCallback = callback
    }

    fun startRecording() {
        lock.withLock {
            // A recording whose loop ended on an error is cleaned up so that this start goes on.
            if (isRecording && recordingThread?.isAlive == false) stopRecording()
            // A second start while a recording is running only logs and returns, without throwing.
            if (isRecording) {
                Log.w("NativePcmRecorder", "Recording already in progress, ignoring start request")
                return
            }

            val minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)

            // These codes mean the rate, channel and format combination is not usable. The
            // exception propagates to the caller with no AudioRecord created.
            if (minBufferSize == AudioRecord.ERROR || minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
                throw IllegalStateException("Failed to determine minimum buffer size: $minBufferSize")
            }

            // The buffer is at least 2048 bytes. For example, a minimum of 1920 gives 2048, and a
            // minimum of 3840 is used as is.
            val bufferSize = max(2048, minBufferSize)
            Log.d(
                "NativePcmRecorder",
                "Initializing AudioRecord with buffer size: $bufferSize bytes (min: $minBufferSize)"
            )

            audioRecord = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                sampleRate,
                channelConfig,
                audioFormat,
                bufferSize
            )

            // A constructed AudioRecord may still be uninitialized. It is released and nulled so
            // that the next start begins from a clean state.
            if (audioRecord?.state != AudioRecord.STATE_INITIALIZED) {
                audioRecord?.release()
                audioRecord = null
                throw IllegalStateException("AudioRecord initialization failed")
            }

            // The flag is set before the thread is spawned, so the loop's first check sees true.
            isRecording = true
            audioRecord?.startRecording()

            recordingThread = thread(
                start = true,
                name = "LorlevexAudioRecorder"
            ) {
                Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO)
                recordLoop()
            }

            Log.d("NativePcmRecorder", "Recording started successfully")
        }
    }

    /**
     * The nested withLock only re-enters the lock that is already held. The whole cleanup
     * therefore runs under the lock, and a concurrent start waits for it.
     */
    fun stopRecording(): Unit = lock.withLock {
        val shouldProceed = lock.withLock {
            if (!isRecording) {
                Log.w("NativePcmRecorder", "Recording not in progress, ignoring stop request")
                false
            } else {
                isRecording = false
                Log.d("NativePcmRecorder", "Stopping recording...")
                true
            }
        }

        if (!shouldProceed) return

        try {
            audioRecord?.let { recorder ->
                try {
                    // Only a recorder that is actively recording is stopped, because stop on an
                    // uninitialized AudioRecord throws IllegalStateException.
                    if (recorder.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                        recorder.stop()
                    }
                } catch (e: IllegalStateException) {
                    Log.e("NativePcmRecorder", "Error stopping AudioRecord", e)
                } catch (e: Exception) {
                    Log.e("NativePcmRecorder", "Unexpected error stopping AudioRecord", e)
                }
            }

            try {
                // The loop notices the cleared flag within about one 10 ms sleep. If the thread is
                // still alive after 1000 ms, interrupting it makes a pending Thread.sleep throw,
                // which ends the loop.
                recordingThread?.join(1000)
                if (recordingThread?.isAlive == true) {
                    Log.w("NativePcmRecorder", "Recording thread did not finish within timeout")
                    try {
                        recordingThread?.interrupt()
                    } catch (e: SecurityException) {
                        Log.e("NativePcmRecorder", "Cannot interrupt recording thread", e)
                    }
                }
            } catch (e: InterruptedException) {
                Log.e("NativePcmRecorder", "Interrupted while waiting for recording thread to finish", e)
                // Restores the caller's interrupt status, which catching InterruptedException
                // cleared.
                Thread.currentThread().interrupt()
            } catch (e: Exception) {
                Log.e("NativePcmRecorder", "Error while joining recording thread", e)
            }
        } finally {
            // Runs even when stopping or joining failed, so the next start always finds null
            // fields and builds a fresh AudioRecord.
            recordingThread = null
            audioRecord?.let { recorder ->
                try {
                    recorder.release()
                } catch (e: Exception) {
                    Log.e("NativePcmRecorder", "Error releasing AudioRecord", e)
                }
            }
            audioRecord = null
            Log.d("NativePcmRecorder", "Recording stopped and resources released")
        }
    }

    private fun recordLoop() {
        // 1024 bytes is 512 frames of 16-bit mono, about 21 ms at the default 24000 Hz.
        val bufferSize = 1024
        val buffer = ByteArray(bufferSize)

        Log.d("NativePcmRecorder", "Recording loop started with buffer size: $bufferSize frames")

        while (isRecording) {
            try {
                // The read returns a byte count, or 0 when nothing is buffered yet. A null
                // audioRecord also yields 0, so the loop just sleeps.
                val readResult = audioRecord?.read(buffer, 0, bufferSize, AudioRecord.READ_NON_BLOCKING) ?: 0

                when {
                    readResult > 0 -> {
                        // The copy trims the chunk to the bytes actually read and keeps it
                        // independent of the reused buffer.
                        val byteBuffer = buffer.copyOf(readResult)

                        dataCallback?.onPcmData(byteBuffer, readResult)
                    }
                    readResult == 0 -> {
                        // Nothing available yet in non-blocking mode
                        Thread.sleep(10)
                    }
                    // A fatal code ends the loop but leaves isRecording true. The next
                    // startRecording sees the dead thread and runs stopRecording before starting
                    // again.
                    readResult == AudioRecord.ERROR_INVALID_OPERATION -> {
                        Log.e("NativePcmRecorder", "AudioRecord not properly initialized")
                        break
                    }
                    readResult == AudioRecord.ERROR_BAD_VALUE -> {
                        Log.e("NativePcmRecorder", "Invalid parameters for read operation")
                        break
                    }
                    readResult == AudioRecord.ERROR_DEAD_OBJECT -> {
                        Log.e("NativePcmRecorder", "AudioRecord object is dead, stopping recording")
                        break
                    }
                    else -> {
                        // Any other negative code is logged, and the loop retries at once without
                        // sleeping.
                        Log.e("NativePcmRecorder", "Unknown error during read: $readResult")
                    }
                }
            } catch (e: Exception) {
                Log.e("NativePcmRecorder", "Exception in recording loop", e)
                // Any exception ends the loop, including the InterruptedException thrown from
                // sleep after stopRecording interrupts the thread.
                break
            }
        }

        Log.d("NativePcmRecorder", "Recording loop ended")
    }

    companion object
}
