// Stand-in for the image-loader library's decoding types, which the app's providers and
// interceptors name.
package decode

interface DecoderFactory

interface DecodeInterceptor {
    val key: String?
    val sortWeight: Int
}
