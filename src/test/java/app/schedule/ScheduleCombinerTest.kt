/*
 * Checks how ScheduleCombiner turns decoded Playdata and a Manifest into ordered schedules,
 * specials and video groups. The manifest fixture is decoded through JsonDefaults for each test
 * instance and holds one normal group, two charging groups and one music group.
 * combinePlaySchedule gets a well-formed day, a hyphenated day key, an unknown group name and
 * impossible times. The test then checks which schedules survive, their order, their inclusive end
 * minute and lookup by instant. The second test checks the wrap-around of findNextVideoGroup and
 * the null results for unknown names.
 */
package app.schedule

import app.video.JsonDefaults
import com.lorlevex.picaaland.lib.data.Manifest
import com.lorlevex.picaaland.lib.data.Playdata
import com.lorlevex.picaaland.lib.data.TimingType
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.datetime.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import testsupport.Fixtures
import testsupport.Fixtures.Group
import testsupport.Fixtures.Slot

class ScheduleCombinerTest {
    private val manifest = JsonDefaults.getJson().decodeFromString(Manifest.serializer(), Fixtures.manifest("S", "https://cdn.example/", mapOf(
        "g1" to Group("normal", "a"),
        "s1" to Group("charging", "b"),
        "m1" to Group("music", "c"),
        "s2" to Group("charging", "d"),
    )))

    /**
     * Reads day and time as wall-clock time in the system default zone and converts it to a
     * kotlinx Instant through epoch milliseconds. The expectations hold only if the combiner
     * places schedule times in that same zone.
     */
    private fun at(day: String, time: String) =
        LocalDateTime.parse("${day}T$time").atZone(ZoneId.systemDefault()).toInstant().let { Instant.fromEpochMilliseconds(it.toEpochMilli()) }

    @Test
    fun combineParsesDaysAndTimesSkipsUnknownsAndSortsByStart() {
        val playdata = JsonDefaults.getJson().decodeFromString(Playdata.serializer(), Fixtures.playdata(mapOf(
            "20261218" to listOf(Slot("08:00", "09:00", listOf("g1"))),
            "2026-12-17" to listOf(Slot("00:00", "23:59", listOf("g1"))),
            "20261217" to listOf(Slot("10:00", "18:30", listOf("g1", "unknown")), Slot("25:00", "26:00", listOf("g1"))),
        )))

        val combined = ScheduleCombiner.combinePlaySchedule(playdata, manifest)

        // The malformed day and the schedule with unparsable times are dropped; the rest is in start order.
        assertEquals(listOf(at("2026-12-17", "10:00"), at("2026-12-18", "08:00")), combined.schedules.map { it.startTime })
        val first = combined.schedules[0]
        // The slot listed g1 and "unknown", and only g1 exists in the manifest, so the unknown
        // name is skipped while the schedule is kept.
        assertEquals(listOf("g1"), first.candidateVideoList.map { it.name })
        // An end of 18:30 covers the whole minute: 18:30:59 still matches and 18:31:00 does not.
        assertTrue(first.match(at("2026-12-17", "18:30:59")))
        assertFalse(first.match(at("2026-12-17", "18:31:00")))
        // One second before the first schedule's 10:00 start nothing is found; half an hour into
        // the second schedule's 08:00 to 09:00 slot, that schedule is found.
        assertNull(ScheduleCombiner.findScheduleAt(combined.schedules, at("2026-12-17", "09:59:59")))
        assertEquals(combined.schedules[1], ScheduleCombiner.findScheduleAt(combined.schedules, at("2026-12-18", "08:30")))

        // Specials hold every group but the NORMAL ones, by timing type in manifest order.
        assertEquals(setOf(TimingType.CHARGING, TimingType.MUSIC), combined.specials.keys)
        assertEquals(listOf("s1", "s2"), combined.specials.getValue(TimingType.CHARGING).map { it.name })
    }

    @Test
    fun nextVideoGroupWrapsAroundAndIsNullForAnUnknownName() {
        // Each name becomes a combined group from the manifest, and the list order g1, s1, m1 is
        // the rotation order.
        val groups = listOf("g1", "s1", "m1").map { ScheduleCombiner.combineVideoGroup(it, manifest) }
        assertEquals("s1", ScheduleCombiner.findNextVideoGroup(groups, "g1").name)
        // Asking for the group after the last one, m1, wraps around to the first, g1.
        assertEquals("g1", ScheduleCombiner.findNextVideoGroup(groups, "m1").name)
        assertNull(ScheduleCombiner.findNextVideoGroup(groups, "nope"))
        // combineVideoGroup also gives null for a name missing from the manifest, which is why the
        // list above uses only known names.
        assertNull(ScheduleCombiner.combineVideoGroup("nope", manifest))
    }
}
