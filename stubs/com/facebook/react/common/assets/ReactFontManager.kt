// Stand-in for React Native's ReactFontManager: keeps the app's font resources under their family
// names, where React's text views look them up.
package com.facebook.react.common.assets

import android.content.Context
import android.graphics.Typeface

class ReactFontManager private constructor() {
    private val customTypefaces = mutableMapOf<String, Typeface>()

    fun addCustomFont(context: Context, fontFamily: String, fontId: Int) {
        customTypefaces[fontFamily] = context.resources.getFont(fontId)
    }

    fun getTypeface(fontFamilyName: String, style: Int): Typeface =
        Typeface.create(customTypefaces[fontFamilyName] ?: Typeface.create(fontFamilyName, style), style)

    companion object {
        private val instance = ReactFontManager()

        @JvmStatic
        fun getInstance(): ReactFontManager = instance
    }
}
