/*
 * Declares a provider that builds a Fetcher.Factory from an Android Context.
 */
package com.github.drarilio.sketch.util

import android.content.Context
import fetch.Fetcher

interface FetcherProvider {
    fun factory(context: Context): Fetcher.Factory
}
