/*
 * Creates and holds an image loader: the Builder settles the logger, file system, component
 * registry, parallelism limits and cache suppliers, then hands them to the private constructor.
 * Construction sets up a coroutine scope on the main dispatcher, two IO dispatchers with optional
 * parallelism caps, and the components, then registers system callbacks and logs the
 * configuration. executeDownload builds a request context, runs a fetcher (off the main thread
 * when needed) and turns the fetched data source into DownloadData. Each cache is created only on
 * its first read, through its Lazy delegate.
 */
package app.imageloader

import android.content.Context
import app.imageloader.cache.DiskCache
import app.imageloader.cache.MemoryCache
import app.imageloader.internal.RequestExecutor
import app.imageloader.request.ImageOptions
import app.imageloader.request.ImageRequest
import app.imageloader.request.RequestContext
import app.imageloader.source.ByteArrayDataSource
import app.imageloader.source.FileDataSource
import app.imageloader.util.ComponentLoader
import app.imageloader.util.DownloadData
import app.imageloader.util.Logger
import app.imageloader.util.Size
import app.imageloader.util.createSystemCallbacks
import app.imageloader.util.defaultFileSystem
import app.imageloader.util.ioCoroutineDispatcher
import app.imageloader.util.isMainThread
import app.imageloader.util.safeApplicationContext
import app.imageloader.util.toComponentRegistry
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlin.Lazy
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import okio.FileSystem

/**
 * The constructor is private, so instances come only from Builder.build.
 */
class RealImageLoader private constructor(
    val context: Context,
    val logger: Logger,
    val fileSystem: FileSystem,
    memoryCacheLazy: Lazy<MemoryCache>,
    diskCacheLazy: Lazy<DiskCache>,
    resultCacheLazy: Lazy<DiskCache>,
    componentRegistry: ComponentRegistry,
    private val defaultOptions: ImageOptions?,
    private val networkParallelismLimited: Int,
    private val decodeParallelismLimited: Int
) {
    companion object {
        /**
         * The updater binds to the field h by name when the companion is initialized, and it needs
         * h to be a volatile Int.
         */
        private val updater: AtomicIntegerFieldUpdater<RealImageLoader> =
            AtomicIntegerFieldUpdater.newUpdater(RealImageLoader::class.java, "h")
    }

    // Field name is looked up by [updater].
    @Volatile
    private var h: Int = 0

    /**
     * This receives the loader while construction is still running, so every property declared
     * below it is still uninitialized at this point.
     */
    private val requestExecutor = RequestExecutor(this)

    /**
     * With a SupervisorJob, one failed child coroutine does not cancel its siblings or the scope,
     * and uncaught exceptions are logged rather than rethrown.
     */
    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main.immediate + CoroutineExceptionHandler { _, throwable ->
            logger.error(throwable, "CoroutineScope. An uncaught exception")
        }
    )

    /**
     * Reading any of these three properties runs its Lazy on first access, which may build the
     * cache then; the debug message in init reads all three whenever that message is built.
     */
    val memoryCache: MemoryCache by memoryCacheLazy
    val downloadCache: DiskCache by diskCacheLazy
    val resultCache: DiskCache by resultCacheLazy

    private val components = Components(componentRegistry)

    private val systemCallbacks = createSystemCallbacks(this)

    // Parallelism is limited only when a positive limit is given.
    val networkTaskDispatcher: CoroutineDispatcher = ioCoroutineDispatcher().let { dispatcher ->
        networkParallelismLimited.takeIf { it > 0 }?.let { dispatcher.limitedParallelism(it) } ?: dispatcher
    }

    /**
     * For example, the Builder default of 4 allows at most four decode tasks at once, while 0 or a
     * negative value leaves the IO dispatcher uncapped.
     */
    private val decodeTaskDispatcher: CoroutineDispatcher = ioCoroutineDispatcher().let { dispatcher ->
        decodeParallelismLimited.takeIf { it > 0 }?.let { dispatcher.limitedParallelism(it) } ?: dispatcher
    }

    init {
        prepareContext(context)
        systemCallbacks.register()
        logger.debug {
            "Configuration. \n" +
                "logger: $logger\n" +
                "memoryCache: $memoryCache\n" +
                "resultCache: $resultCache\n" +
                "downloadCache: $downloadCache\n" +
                "fetchers: ${components.registry.fetcherFactoryList}\n" +
                "decoders: ${components.registry.decoderFactoryList}\n" +
                "requestInterceptors: ${components.registry.requestInterceptorList}\n" +
                "decodeInterceptors: ${components.registry.decodeInterceptorList}\n" +
                "networkParallelismLimited: $networkParallelismLimited\n" +
                "decodeParallelismLimited: $decodeParallelismLimited"
        }
    }

    /**
     * runCatching turns every thrown failure into a failed Result, including the unknown data
     * source case below.
     */
    suspend fun executeDownload(request: ImageRequest): Result<DownloadData> = runCatching {
        // Size.Empty is passed because a download has no target size.
        val requestContext = RequestContext(this, request, Size.Empty)
        val fetcher = components.newFetcher(requestContext)
        // Fetching is moved off the main thread.
        val result = if (!isMainThread()) {
            fetcher.fetch()
        } else {
            withContext(ioCoroutineDispatcher()) { fetcher.fetch() }
        }
        // getOrThrow rethrows the fetch failure, which runCatching then captures.
        val fetchResult = result.getOrThrow()
        // A file source is reported with the download cache's file system, so this branch forces
        // that cache to be created if it was not already.
        when (val dataSource = fetchResult.dataSource) {
            is FileDataSource -> DownloadData.Cache(downloadCache.fileSystem, dataSource.path)
            is ByteArrayDataSource -> DownloadData.Bytes(dataSource.data)
            else -> throw IllegalArgumentException("Unknown dataSource: $dataSource")
        }
    }

    class Builder(context: Context) {
        /**
         * Only the application context is kept, so the builder does not hold an Activity or
         * another short-lived context.
         */
        private val context: Context = context.safeApplicationContext

        private var logger: Logger? = null
        private var fileSystem: FileSystem? = null

        private var memoryCacheLazy: Lazy<MemoryCache>? = null
        private var diskCacheLazy: Lazy<DiskCache>? = null
        private var diskCacheOptionsLazy: Lazy<Any>? = null
        private var resultCacheLazy: Lazy<DiskCache>? = null
        private var resultCacheOptionsLazy: Lazy<Any>? = null

        private var useDefaults: Boolean = true
        private var fetcherList: List<Any>? = null
        private var decoderList: List<Any>? = null
        private var components: ComponentRegistry? = null
        private var defaultOptions: ImageOptions? = null

        private var networkParallelismLimit: Int? = null
        private var decodeParallelismLimit: Int? = null

        init {
            prepareContext(this.context)
        }

        fun build(): RealImageLoader {
            val ctx = context.safeApplicationContext
            val log = logger ?: Logger()
            val fs = fileSystem ?: defaultFileSystem()

            // When useDefaults is false, loaded components are skipped and only the explicit
            // registry, platform and built-in components are merged; toList copies the lists, so
            // later edits to the builder's lists have no effect.
            val baseComponents = if (useDefaults) {
                ComponentLoader.toComponentRegistry(ctx, fetcherList?.toList(), decoderList?.toList())
            } else {
                null
            }
            // The merge order is explicit components, then loaded, platform and built-in ones; if
            // the chain yields null, an empty registry is built instead.
            val componentRegistry = components.merge(baseComponents)
                .merge(platformComponents(ctx))
                .merge(builtinComponents())
                ?: ComponentRegistry.Builder().build()

            // Parallelism falls back to 10 for network and 4 for decoding when no limit was set.
            return RealImageLoader(
                context = ctx,
                logger = log,
                fileSystem = fs,
                memoryCacheLazy = memoryCacheLazy ?: lazy { createMemoryCache(this) },
                diskCacheLazy = diskCacheLazy ?: lazy { createDiskCache(this, fs) },
                resultCacheLazy = resultCacheLazy ?: lazy { createResultCache(this, fs) },
                componentRegistry = componentRegistry,
                defaultOptions = defaultOptions,
                networkParallelismLimited = networkParallelismLimit ?: 10,
                decodeParallelismLimited = decodeParallelismLimit ?: 4
            )
        }

        private fun createMemoryCache(builder: Builder): MemoryCache {
            return MemoryCache.Builder(builder.context).build()
        }

        /**
         * If an options Lazy was set, its value is forced and then discarded before the download
         * cache is built.
         */
        private fun createDiskCache(builder: Builder, fileSystem: FileSystem): DiskCache {
            // Initializes the options lazy, if one was set.
            builder.diskCacheOptionsLazy?.value

            return DiskCache.DownloadBuilder(builder.context, fileSystem).build()
        }

        private fun createResultCache(builder: Builder, fileSystem: FileSystem): DiskCache {
            // Initializes the options lazy, if one was set.
            builder.resultCacheOptionsLazy?.value

            return DiskCache.ResultBuilder(builder.context, fileSystem).build()
        }
    }

}
