package testsupport

import android.os.Looper
import app.cache.PlaydataRepository
import app.cache.StateRepository
import com.lorlevex.picaaland.lib.data.CombinedPlaySchedule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.robolectric.Shadows.shadowOf

/**
 * Runs the block off the main thread while the main looper keeps running, as it does in the app:
 * the app's coroutines on the main thread share locks with the ones the block waits for.
 */
fun <T> offMain(block: suspend () -> T): T {
    val result = CoroutineScope(Dispatchers.IO).async { withTimeout(20_000) { block() } }
    while (!result.isCompleted) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    return runBlocking { result.await() }
}

/** Puts the SKU in the backend stand-in, stores it as the current one, and waits for its schedule. */
fun loadSku(sku: String, playdata: String, groups: Map<String, Fixtures.Group>, baseUrl: String = "https://cdn.example/"): CombinedPlaySchedule {
    TestBackend.backend.putSku(sku, playdata, Fixtures.manifest(sku, baseUrl, groups))
    return offMain {
        StateRepository.saveSku(sku)
        var schedule: CombinedPlaySchedule? = null
        while (schedule == null || schedule.manifest.skuId != sku) {
            PlaydataRepository.fetcher.getCached()
            schedule = PlaydataRepository.fetchCombinedSchedule()
            delay(20)
        }
        schedule
    }
}

/**
 * Stores an SKU whose fetch fails and waits until no schedule is left; gives the fetch's error.
 */
fun failSku(sku: String = "NO-SKU"): Throwable = offMain {
    StateRepository.saveSku(sku)
    var failure: Throwable? = null
    while (failure == null || PlaydataRepository.fetchCombinedSchedule() != null) {
        failure = PlaydataRepository.fetcher.getCached()?.exceptionOrNull()
    }
    failure
}
