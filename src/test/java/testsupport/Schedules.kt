package testsupport

import app.cache.PlaydataRepository
import app.cache.StateRepository
import com.lorlevex.picaaland.lib.data.CombinedPlaySchedule
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/** Puts the SKU in the backend stand-in, stores it as the current one, and waits for its schedule. */
fun loadSku(sku: String, playdata: String, groups: Map<String, Fixtures.Group>, baseUrl: String = "https://cdn.example/"): CombinedPlaySchedule {
    TestBackend.backend.putSku(sku, playdata, Fixtures.manifest(sku, baseUrl, groups))
    return runBlocking {
        StateRepository.saveSecondary(sku)
        withTimeout(20_000) {
            while (true) {
                PlaydataRepository.fetcher.getCached()
                val schedule = PlaydataRepository.fetchCombinedSchedule()
                if (schedule?.manifest?.skuId == sku) return@withTimeout schedule
                delay(20)
            }
            @Suppress("UNREACHABLE_CODE") error("unreachable")
        }
    }
}
