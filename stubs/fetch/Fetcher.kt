// Stand-in for the image-loader library's Fetcher: gets a request's data.
package fetch

import app.imageloader.request.RequestContext
import app.imageloader.source.DataSource

class FetchResult(val dataSource: DataSource)

interface Fetcher {
    suspend fun fetch(): Result<FetchResult>

    fun interface Factory {
        /** A fetcher for the request, or null when this factory doesn't take it. */
        fun create(requestContext: RequestContext): Fetcher?
    }
}
