// Stand-in for a part of the image-loader library that app.imageloader.RealImageLoader is built on
// (its served versions take another loader type): the fetchers, decoders and interceptors a loader
// uses, and the one fetcher that takes a request.
package app.imageloader

import android.content.Context
import app.imageloader.request.RequestContext
import decode.DecodeInterceptor
import decode.DecoderFactory
import fetch.Fetcher

class ComponentRegistry(
    val fetcherFactoryList: List<Fetcher.Factory>,
    val decoderFactoryList: List<DecoderFactory>,
    val requestInterceptorList: List<Any>,
    val decodeInterceptorList: List<DecodeInterceptor>,
) {
    class Builder {
        private val fetchers = mutableListOf<Fetcher.Factory>()
        private val decoders = mutableListOf<DecoderFactory>()

        fun addFetcher(factory: Fetcher.Factory) = apply { fetchers += factory }

        fun addDecoder(factory: DecoderFactory) = apply { decoders += factory }

        fun build() = ComponentRegistry(fetchers.toList(), decoders.toList(), emptyList(), emptyList())
    }
}

/** This registry's components first, then the other's; null only when both are. */
fun ComponentRegistry?.merge(other: ComponentRegistry?): ComponentRegistry? = when {
    this == null -> other
    other == null -> this
    else -> ComponentRegistry(
        fetcherFactoryList + other.fetcherFactoryList,
        decoderFactoryList + other.decoderFactoryList,
        requestInterceptorList + other.requestInterceptorList,
        decodeInterceptorList + other.decodeInterceptorList,
    )
}

class Components(val registry: ComponentRegistry) {
    /** The first fetcher whose factory takes the request; throws when none does. */
    fun newFetcher(requestContext: RequestContext): Fetcher =
        registry.fetcherFactoryList.firstNotNullOfOrNull { it.create(requestContext) }
            ?: throw IllegalArgumentException("No Fetcher can handle the uri '${requestContext.request.uri}'")
}

/** Nothing to prepare on Android: the context is ready as it comes. */
fun prepareContext(context: Context) = Unit

/** This copy carries no platform fetchers or decoders beside the registered ones. */
fun platformComponents(context: Context): ComponentRegistry? = null

/** This copy carries no built-in fetchers or decoders beside the registered ones. */
fun builtinComponents(): ComponentRegistry? = null
