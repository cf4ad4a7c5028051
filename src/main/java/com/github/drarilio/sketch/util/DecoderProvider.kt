/*
 * Declares a provider that builds a DecoderFactory from an Android Context.
 */
package com.github.drarilio.sketch.util

import android.content.Context
import decode.DecoderFactory

interface DecoderProvider {
    fun factory(context: Context): DecoderFactory
}
