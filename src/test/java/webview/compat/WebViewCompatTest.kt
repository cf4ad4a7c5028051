/*
 * Checks under Robolectric where the WebView compat calls land. Force-dark goes to the framework's
 * WebSettings, while the dark strategy and algorithmic darkening flag land on the adapter that
 * WebViewGlueCommunicator gives for those settings. A posted message reaches a listener only from
 * an origin in its allowed set. With their feature names taken out of the provider's supported
 * set, the feature-gated calls throw UnsupportedOperationException. The names are put back
 * afterwards.
 */
package webview.compat

import android.webkit.WebSettings
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import x3.WebViewGlueCommunicator

@RunWith(RobolectricTestRunner::class)
class WebViewCompatTest {
    /**
     * JUnit 4 makes a new test instance for every test method, so each test gets its own WebView
     * on the Robolectric application.
     */
    private val webView = WebView(RuntimeEnvironment.getApplication())

    /**
     * The framework deprecates WebSettings.forceDark and FORCE_DARK_ON, so the warning is silenced
     * for this test alone.
     */
    @Suppress("DEPRECATION")
    @Test
    fun darkeningGoesToTheFrameworkOrTheProvider() {
        WebSettingsCompat.setForceDark(webView.settings, WebSettings.FORCE_DARK_ON)
        // Force-dark is read back from the framework's own settings, so this call reaches
        // WebSettings directly.
        assertEquals(WebSettings.FORCE_DARK_ON, webView.settings.forceDark)

        WebSettingsCompat.setForceDarkStrategy(webView.settings, 2)
        WebSettingsCompat.setAlgorithmicDarkeningAllowed(webView.settings, true)
        // The strategy and the darkening flag are not read from webView.settings but from the
        // adapter WebViewGlueCommunicator gives for those settings.
        val adapter = WebViewGlueCommunicator.c().a(webView.settings)
        assertEquals(2, adapter.forceDarkStrategy)
        assertTrue(adapter.isAlgorithmicDarkeningAllowed)

        assertTrue(WebViewFeature.isSupported("FORCE_DARK"))
        // An unknown feature name gives false rather than throwing.
        assertFalse(WebViewFeature.isSupported("NO_SUCH_FEATURE"))
        assertTrue(WebViewCompat.isMultiProcessEnabled())
    }

    @Test
    fun aPostedMessageReachesTheListenerOfItsOrigin() {
        val received = mutableListOf<String>()
        WebViewCompat.addWebMessageListener(webView, "bridge", setOf("https://app.example")) { view, message, origin, isMainFrame, _ ->
            assertEquals(webView, view)
            received += "${message.text} $origin $isMainFrame"
        }
        val provider = WebViewGlueCommunicator.d().createWebView(webView)

        assertEquals(1, provider.postMessage("bridge", "hello", "https://app.example", true))
        // The test expects 1 for the allowed origin and 0 for another, and the list below shows
        // that only the first message arrived.
        assertEquals(0, provider.postMessage("bridge", "hi", "https://other.example", true))
        assertEquals(listOf("hello https://app.example true"), received)
        // A payload built from bytes with no text throws IllegalStateException when its text is
        // read.
        assertThrows(IllegalStateException::class.java) { TypedData(byteArrayOf(1), null).text }
    }

    @Test
    fun callsThrowWhereTheProviderLacksTheFeature() {
        val features = WebViewGlueCommunicator.d().supportedFeatures
        val removed = listOf("FORCE_DARK_STRATEGY", "ALGORITHMIC_DARKENING", "MULTI_PROCESS", "WEB_MESSAGE_LISTENER")
        // The names are removed in place from the collection the provider reports, so the compat
        // calls below see them as unsupported.
        features.removeAll(removed.toSet())
        try {
            assertThrows(UnsupportedOperationException::class.java) { WebSettingsCompat.setForceDarkStrategy(webView.settings, 1) }
            assertThrows(UnsupportedOperationException::class.java) { WebSettingsCompat.setAlgorithmicDarkeningAllowed(webView.settings, true) }
            assertThrows(UnsupportedOperationException::class.java) { WebViewCompat.isMultiProcessEnabled() }
            assertThrows(UnsupportedOperationException::class.java) {
                WebViewCompat.addWebMessageListener(webView, "bridge", setOf("*")) { _, _, _, _, _ -> }
            }
            // With the name gone, isSupported answers false rather than throwing.
            assertFalse(WebViewFeature.isSupported("MULTI_PROCESS"))
        } finally {
            // The names go back even when an assertion above fails.
            features.addAll(removed)
        }
    }
}
