package testsupport

import app.cache.DefaultPreferences
import backend.BackendStandIn
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** One backend stand-in for the run; the app's meta-data settings point at it. */
object TestBackend {
    val backend: BackendStandIn by lazy {
        BackendStandIn.start().also {
            DefaultPreferences.metaData!!.putString("BackendUrl", it.url)
            DefaultPreferences.metaData!!.putString("ManifestBaseUrl", it.manifestBaseUrl)
        }
    }
}

object Fixtures {
    val today: String = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)

    fun video(file: String) = """{"file":"$file","v_file":"v","share_file":"s","description":"d","action_name":null,
        "cover_image":"c","highlight_type":null,"andr_wp_file":"a","ios_widget":"i","1to1_filename":null,"ios_wp_lp":[]}"""

    /** A group: its timing type, its stand-by file and its click files. */
    data class Group(val timing: String, val standBy: String, val clicks: List<String> = emptyList())

    /** The files named "missing" are left out of the manifest's video info. */
    fun manifest(sku: String, baseUrl: String, groups: Map<String, Group>): String {
        val files = groups.values.flatMap { listOf(it.standBy) + it.clicks }.distinct() - "missing"
        val videoMap = groups.entries.joinToString(",") { (name, g) ->
            """"$name":{"clickable":1,"is_random":0,"stand_by_video":"${g.standBy}",
            "click_video_list":[${g.clicks.joinToString(",") { "\"$it\"" }}],"timing_type":"${g.timing}",
            "platform_support":null,"lighting":null,"weather":null,"day_of_week":null}"""
        }
        return """{"version":"1","sku_id":"$sku","cover_image":"c","preview_video":"p","base_url":"$baseUrl",
            "video_map":{$videoMap},"publish_info":null,
            "video_info_map":{${files.joinToString(",") { "\"$it\":${video(it)}" }}}}"""
    }

    /** A schedule of one day: start, end and candidate group names. */
    data class Slot(val start: String, val end: String, val candidates: List<String>)

    fun playdata(days: Map<String, List<Slot>>): String = """{"play_schedule":{${days.entries.joinToString(",") { (day, slots) ->
        """"$day":{"schedule":[${slots.joinToString(",") { s ->
            """{"start_time":"${s.start}","end_time":"${s.end}","is_random":0,
            "candidate_video_list":[${s.candidates.joinToString(",") { "\"$it\"" }}],"hide_weather":null,"activity_status":null}"""
        }}],"weather":"sunny","hide_weather":false,"activity_status":null}"""
    }}}}"""

    /** Today, all day, candidates in order. */
    fun allDay(vararg candidates: String) = playdata(mapOf(today to listOf(Slot("00:00", "23:59", candidates.toList()))))
}
