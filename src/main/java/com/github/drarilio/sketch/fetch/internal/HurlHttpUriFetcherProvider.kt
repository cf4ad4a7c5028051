/*
 * Implements FetcherProvider by returning a new HurlHttpUriFetcher.Factory on each call, ignoring
 * the given context.
 */
package com.github.drarilio.sketch.fetch.internal

import android.content.Context
import com.github.drarilio.sketch.util.FetcherProvider
import fetch.HurlHttpUriFetcher

class HurlHttpUriFetcherProvider : FetcherProvider {
    override fun factory(context: Context): HurlHttpUriFetcher.Factory {
        return HurlHttpUriFetcher.Factory()
    }
}
