package audiomodule

/**
 * Receives each chunk that NativePcmRecorder reads; readSize is the chunk's length in bytes.
 */
interface PcmDataCallback {
    fun onPcmData(data: ByteArray, readSize: Int)
}
