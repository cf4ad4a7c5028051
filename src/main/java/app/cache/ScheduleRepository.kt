/*
 * Publishes the schedule active right now and a long-idle group to observers, and picks which
 * video should play. On first access the init block starts a main-looper poll that launches a
 * schedule refresh, a group refresh and a play-data load each minute. It also recomputes the
 * schedule whenever the play-schedule flow or the session status emits. pickCurrentVideo and
 * pickNextVideo resolve the stored playing video against the schedule valid at the current
 * instant.
 */
package app.cache

import android.os.Handler
import android.os.Looper
import app.schedule.ScheduleCombiner
import com.lorlevex.picaaland.lib.data.CombinedPlaySchedule
import com.lorlevex.picaaland.lib.data.CombinedSchedule
import com.lorlevex.picaaland.lib.data.CombinedVideoGroup
import com.lorlevex.picaaland.lib.data.TimingType
import com.lorlevex.picaaland.lib.data.VideoInfo
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlin.time.Duration.Companion.hours

object ScheduleRepository : AppScoped {

    /**
     * No replay is configured, so a collector that subscribes late only sees values emitted after
     * it joined; tryEmit uses the single extra buffer slot and never suspends the refresh.
     */
    val scheduleFlow = MutableSharedFlow<CombinedSchedule?>(extraBufferCapacity = 1)
    val groupFlow = MutableSharedFlow<CombinedVideoGroup?>(extraBufferCapacity = 1)

    private var handler: Handler? = null

    private val pollTask: Runnable = object : Runnable {
        override fun run() {
            scope.launch {
                refreshSchedule()
            }
            scope.launch {
                refreshGroup()
            }
            scope.launch {
                PlaydataRepository.fetcher.load()
            }
            // Re-posts itself 60,000 ms later on the same handler; the three launches above are
            // not awaited, so they run concurrently with the next scheduling.
            handler?.postDelayed(this, 60 * 1000L) //polls every minute
        }
    }

    init {
        startPolling()

        scope.launch {
            combine(
                PlaydataRepository.playScheduleFlow,
                SupabaseManager.observeSessionStatus()
            ) { schedule, status -> schedule to status }.collect(ScheduleRefresher)
        }
    }

    /**
     * The pair's contents are ignored: any emission from either source triggers a fresh schedule
     * lookup, and combine emits only after both sources have produced a first value.
     */
    object ScheduleRefresher : FlowCollector<Pair<CombinedPlaySchedule?, String?>> {
        override suspend fun emit(value: Pair<CombinedPlaySchedule?, String?>) {
            refreshSchedule()
        }
    }

    private fun startPolling() {
        // Prevents a second call from posting a second, parallel poll loop.
        if (handler != null) return
        handler = Handler(Looper.getMainLooper()).apply {
            post(pollTask)
        }
    }

    private suspend fun refreshSchedule() {
        scheduleFlow.tryEmit(fetchCurrentSchedule())
    }

    private suspend fun refreshGroup() {
        // A null result (no stored time, or not yet stale) emits nothing, so observers keep the
        // group they last received.
        val newGroup = fetchGroupIfStale() ?: return
        groupFlow.tryEmit(newGroup)
    }

    suspend fun fetchCurrentSchedule(): CombinedSchedule? {
        val schedules = PlaydataRepository.fetchSchedules() ?: return null
        val now = Clock.System.now()
        return ScheduleCombiner.findScheduleAt(schedules, now)
    }

    private suspend fun fetchGroupIfStale(): CombinedVideoGroup? {
        val lastRefreshTime = StateRepository.fetchLastInteractionTime() ?: return null
        // only reload once at least 120 hours have passed since the last refresh
        if (Clock.System.now().toEpochMilliseconds() - lastRefreshTime < 120.hours.inWholeMilliseconds) return null
        return PlaydataRepository.fetchSpecialSchedule(TimingType.DRIED)
    }

    suspend fun pickCurrentVideo(): Pair<CombinedVideoGroup, VideoInfo>? {
        val currentSchedule = fetchCurrentSchedule() ?: return null
        val previousVideo = StateRepository.fetchPlaying()

        // Prefers the group that contains the previously playing video, else the first candidate;
        // the video is then that same video within the group, else the group's first video.
        val group = (if (previousVideo != null) currentSchedule.findVideoGroup(previousVideo) else null)
            ?: currentSchedule.candidateVideoList.firstOrNull()
        val video = group?.let { if (previousVideo != null) it.getVideo(previousVideo) else null } ?: group?.firstVideo

        return if (group == null || video == null) null else group to video
    }

    suspend fun pickNextVideo(): Pair<CombinedVideoGroup, VideoInfo>? {
        val currentSchedule = fetchCurrentSchedule() ?: return null
        val current = pickCurrentVideo()
        return if (current == null) {
            currentSchedule.candidateVideoList.firstOrNull()?.let { group ->
                group.firstVideo?.let { video ->
                    group to video
                }
            } //falls back to the first available group
        } else {
            val (group, video) = current
            // Advances within the current group first; if it has no next entry, moves to the first
            // video of the group following it by name, or returns null.
            group.getNext(video.file)?.let { video ->
                group to video
            } //still in the same group
                ?: ScheduleCombiner.findNextVideoGroup(currentSchedule.candidateVideoList, group.name)
                    ?.let { nextGroup ->
                        nextGroup.firstVideo?.let { nextVideo ->
                            nextGroup to nextVideo
                        }
                    } //first video of next group
        }
    }
}
