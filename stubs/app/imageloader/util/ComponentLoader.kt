// Stand-in for a part of the image-loader library that app.imageloader.RealImageLoader is built on
// (its served versions take another loader type): finds the fetchers and decoders that the app's
// libraries register as java.util.ServiceLoader providers.
package app.imageloader.util

import android.content.Context
import app.imageloader.ComponentRegistry
import com.github.drarilio.sketch.util.DecoderProvider
import com.github.drarilio.sketch.util.FetcherProvider
import java.util.ServiceLoader

object ComponentLoader

/**
 * @param ignoreFetcherProviders Provider classes to leave out.
 * @param ignoreDecoderProviders Provider classes to leave out.
 */
fun ComponentLoader.toComponentRegistry(
    context: Context,
    ignoreFetcherProviders: List<Any>?,
    ignoreDecoderProviders: List<Any>?,
): ComponentRegistry {
    val builder = ComponentRegistry.Builder()
    loadProviders(FetcherProvider::class.java, ignoreFetcherProviders).forEach { builder.addFetcher(it.factory(context)) }
    loadProviders(DecoderProvider::class.java, ignoreDecoderProviders).forEach { builder.addDecoder(it.factory(context)) }
    return builder.build()
}

private fun <T : Any> loadProviders(type: Class<T>, ignore: List<Any>?): List<T> =
    ServiceLoader.load(type, type.classLoader).filter { provider -> ignore?.contains(provider.javaClass) != true }
