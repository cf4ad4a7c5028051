/*
 * Builds a combined play schedule from per-day play data and a manifest of video groups and video
 * info, and offers lookups over the result. combinePlaySchedule makes two passes: it groups every
 * non-NORMAL manifest video group by timing type, then turns each day's time slots into absolute
 * start and end instants with parseInstant and resolves their candidate group names through
 * combineVideoGroup. Every slot from every day lands in one list sorted by start time.
 * findScheduleAt and findNextVideoGroup then search those combined lists.
 */
package app.schedule;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import kotlin.comparisons.ComparisonsKt;

import kotlin.jvm.internal.Intrinsics;

import com.lorlevex.picaaland.lib.data.CombinedPlaySchedule;
import com.lorlevex.picaaland.lib.data.CombinedSchedule;
import com.lorlevex.picaaland.lib.data.CombinedVideoGroup;
import com.lorlevex.picaaland.lib.data.Manifest;
import com.lorlevex.picaaland.lib.data.PlaySchedule;
import com.lorlevex.picaaland.lib.data.Playdata;
import com.lorlevex.picaaland.lib.data.Schedule;
import com.lorlevex.picaaland.lib.data.TimingType;
import com.lorlevex.picaaland.lib.data.VideoGroup;
import com.lorlevex.picaaland.lib.data.VideoInfo;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;

import kotlinx.datetime.ConvertersKt;



public abstract class ScheduleCombiner {

    /**
     * Date keys are expected as eight-digit yyyyMMdd and times as 24-hour HH:mm:ss, joined by one
     * space; parseInstant builds its input in exactly that shape.
     */
    private static final DateTimeFormatter dateTimeFormatter =
        DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss");

    /**
     * Linear scan returning the first schedule whose match accepts the timestamp, so if slots
     * overlap the earliest in list order wins; returns null when none match or the list is empty.
     */
    public static final CombinedSchedule findScheduleAt(
        List<CombinedSchedule> list, kotlinx.datetime.Instant timestamp) {
        Object obj;
        Intrinsics.checkNotNullParameter(list, "<this>");
        Intrinsics.checkNotNullParameter(timestamp, "at");
        Iterator<CombinedSchedule> iterator = list.iterator();
        while (true)
            if (iterator.hasNext()) {
                obj = iterator.next();
                if (((CombinedSchedule) obj).match(timestamp)) {
                    break;
                }
            } else {
                obj = null;
                break;
            }
        return (CombinedSchedule) obj;
    }

    public static final CombinedVideoGroup findNextVideoGroup(
        List<CombinedVideoGroup> list, String name) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        Intrinsics.checkNotNullParameter(name, "name");
        // Finds the index of the first group with the given name, leaving i at -1 when the
        // iterator runs out without a hit.
        Iterator<CombinedVideoGroup> it = list.iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            }
            if (Intrinsics.areEqual(it.next().getName(), name))
                break;
            i++;
        }
        // An unknown name, or an empty list, ends here before the modulo, so list.size() is never
        // zero when it is used as a divisor.
        if (i == -1) {
            return null;
        }
        // Wraps around to the front: with groups [A, B, C] and name C, i is 2 and (2 + 1) % 3 is
        // 0, so A is returned; a one-element list returns its own element.
        return (CombinedVideoGroup) CollectionsKt.getOrNull(list, (i + 1) % list.size());
    }

    /**
     * Turns a date key and a time into an instant in the system default time zone, so the same
     * play data can map to different instants on devices set to different zones.
     */
    private static final kotlinx.datetime.Instant parseInstant(String date, String time) {
        // Function to parse instant from date and time string
        try {
            // 创建 LocalDateTime 对象
            LocalDateTime localDateTime = LocalDateTime.parse(date + " " + time, dateTimeFormatter);

            // 转换为 ZonedDateTime（使用系统默认时区）
            ZonedDateTime zonedDateTime = localDateTime.atZone(ZoneId.systemDefault());

            // 转换为 Instant
            Instant instant = zonedDateTime.toInstant();
            return ConvertersKt.toKotlinInstant(instant);
        } catch (Throwable th) {

            // Any parse or conversion failure yields null rather than an exception; callers treat
            // null as an unusable day or slot and skip it.
            return null;
        }
    }

    /**
     * Returns the slots of all days sorted by start, a map from timing type to its video groups,
     * and the manifest itself. Days or slots whose times cannot be parsed are dropped silently
     * rather than failing the whole result.
     */
    public static final CombinedPlaySchedule combinePlaySchedule(
        Playdata playdata, Manifest manifest) {
        Pair pair;
        Intrinsics.checkNotNullParameter(playdata, "playdata");
        Intrinsics.checkNotNullParameter(manifest, "manifest");
        Set<Map.Entry<String, VideoGroup>> entries = manifest.getVideoMap().entrySet();
        Collection<Pair> collection = new ArrayList<Pair>(entries.size());
        Iterator<Map.Entry<String, VideoGroup>> iterator = entries.iterator();
        while (true) {
            if (iterator.hasNext()) {
                Map.Entry<String, VideoGroup> entry = iterator.next();
                String key = entry.getKey();
                VideoGroup value = entry.getValue();
                // pair is declared outside the loop, so it is reset on each entry; otherwise a
                // skipped entry would re-add the previous entry's pair.
                pair = null;
                // NORMAL groups are left out of the timing map; only groups tied to a special
                // timing type are grouped here.
                if (value.getTimingType() != TimingType.NORMAL) {
                    CombinedVideoGroup combinedVideoGroup = combineVideoGroup(key, manifest);
                    if (combinedVideoGroup != null) {
                        pair = new Pair(value.getTimingType(), combinedVideoGroup);
                    }
                }
                collection.add(pair);
            } else {
                break;
            }
        }

        // Drops the null placeholders added for NORMAL groups and for groups that could not be
        // combined.
        Iterable iterable = CollectionsKt.filterNotNull((List) collection);
        // Group the video groups by their timing type
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        Iterator it2 = iterable.iterator();
        while (true) {
            if (!it2.hasNext()) {
                break;
            }
            pair = (Pair) it2.next();
            TimingType key2 = (TimingType) pair.getFirst();
            // A LinkedHashMap keeps timing types in the order their first group appeared in the
            // manifest's video map, and each list keeps manifest order.
            Object p = linkedHashMap.get(key2);
            if (p == null) {
                p = new ArrayList();
                linkedHashMap.put(key2, p);
            }

            ((List) p).add((CombinedVideoGroup) pair.getSecond());

        }
        // Copies each mutable grouping list into a fresh list so the result does not share the
        // lists that were built up above.
        LinkedHashMap linkedHashMap2 =
            new LinkedHashMap(MapsKt.mapCapacity(linkedHashMap.size()));
        Iterator<Map.Entry> it3 = linkedHashMap.entrySet().iterator();
        while (it3.hasNext()) {
            Map.Entry entry = it3.next();
            linkedHashMap2.put(entry.getKey(), CollectionsKt.toList((Collection) entry.getValue()));
        }
        Map mapPlaySchedule = playdata.getPlaySchedule();
        ArrayList arrayList = new ArrayList();
        Iterator it4 = mapPlaySchedule.entrySet().iterator();
        while (true) {

            if (it4.hasNext()) {
                Map.Entry entry2 = (Map.Entry) it4.next();
                String date = (String) entry2.getKey();
                PlaySchedule daySchedule = (PlaySchedule) entry2.getValue();
                // The day start is only used to check that the date key parses; a bad key removes
                // the whole day.
                kotlinx.datetime.Instant dayStart = parseInstant(date, "00:00:00");

                if (dayStart == null) {
                    iterable = CollectionsKt.emptyList();
                } else {
                    Iterable<Schedule> iterable2 = (Iterable) daySchedule.getSchedule();
                    Collection collection2 = new ArrayList();
                    Iterator<Schedule> it5 = iterable2.iterator();
                    while (it5.hasNext()) {
                        Schedule schedule = (Schedule) it5.next();
                        // Start times gain ":00" and end times ":59", so a slot from "08:30" to
                        // "09:00" covers 08:30:00 through 09:00:59, the whole last minute
                        // included.
                        kotlinx.datetime.Instant startTime = parseInstant(date, schedule.getStartTime() + ":00");
                        kotlinx.datetime.Instant endTime = parseInstant(date, schedule.getEndTime() + ":59");
                        CombinedSchedule combinedSchedule;
                        // A slot is kept only when both of its times parse; otherwise it is
                        // skipped and the rest of the day still goes on.
                        if (startTime != null && endTime != null) {
                            boolean isRandom = schedule.isRandom();
                            Boolean nextable = schedule.getNextable();
                            Iterable<String> candidateVideoList =
                                (Iterable) schedule.getCandidateVideoList();
                            ArrayList<CombinedVideoGroup> arrayList2 = new ArrayList<>();
                            Iterator<String> it6 = candidateVideoList.iterator();
                            while (it6.hasNext()) {
                                CombinedVideoGroup combinedVideoGroup =
                                    combineVideoGroup(it6.next(), manifest);
                                // Candidate names missing from the manifest are dropped, so a slot
                                // can end up with an empty group list.
                                if (combinedVideoGroup != null) {
                                    arrayList2.add(combinedVideoGroup);
                                }
                            }
                            // Weather always comes from the day, while hideWeather and
                            // activityStatus can be overridden per slot.
                            String weather = daySchedule.getWeather();
                            // Schedule-level values fall back to the day's values
                            Boolean hideWeather = schedule.getHideWeather();
                            if (hideWeather == null) {
                                hideWeather = daySchedule.getHideWeather();
                            }
                            String activityStatus = schedule.getActivityStatus();
                            if (activityStatus == null) {
                                activityStatus = daySchedule.getActivityStatus();
                            }
                            combinedSchedule = new CombinedSchedule(startTime, endTime,
                                isRandom, nextable, arrayList2, weather, hideWeather, activityStatus);
                        } else {
                            combinedSchedule = null;
                        }
                        if (combinedSchedule != null) {
                            collection2.add(combinedSchedule);
                        }
                    }
                    iterable = collection2;
                }
                CollectionsKt.addAll(arrayList, iterable);
            } else {
                break;
            }

        }
        // Sorting merges slots from all days into one timeline by start instant; the sort is
        // stable, so slots that start at the same time keep their day-and-slot order.
        List sortedList = CollectionsKt.sortedWith(arrayList, new Comparator() {
            @Override
            public final int compare(Object o, Object o1) {
                return ComparisonsKt.compareValues(((CombinedSchedule) o).getStartTime(),
                    ((CombinedSchedule) o1).getStartTime());
            }
        });
        return new CombinedPlaySchedule(sortedList, linkedHashMap2, manifest);
    }

    /**
     * Resolves a group name against the manifest, returning null when the name is absent. The
     * standby video and each click video are looked up by name in the video info map, and the
     * manifest's base URL is attached to the result.
     */
    public static final CombinedVideoGroup combineVideoGroup(
        String name, Manifest manifest) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(manifest, "manifest");

        VideoGroup videoGroup = manifest.getVideoMap().get(name);
        if (videoGroup == null) {
            return null;
        }
        boolean clickable = videoGroup.getClickable();
        boolean isRandom = videoGroup.isRandom();
        // The standby video is taken as-is from the lookup and may be null when its name is not in
        // the video info map.
        VideoInfo videoInfo =
            (VideoInfo) manifest.getVideoInfoMap().get(videoGroup.getStandByVideo());
        List<String> clickVideoList = videoGroup.getClickVideoList();
        ArrayList arrayList = new ArrayList();
        Iterator it = clickVideoList.iterator();
        while (it.hasNext()) {
            VideoInfo videoInfo2 =
                (VideoInfo) manifest.getVideoInfoMap().get((String) it.next());
            // Click video names with no entry in the video info map are skipped, so the list may
            // be shorter than the group's name list.
            if (videoInfo2 != null) {
                arrayList.add(videoInfo2);
            }
        }
        TimingType timingType = videoGroup.getTimingType();
        List<String> platformSupport = videoGroup.getPlatformSupport();
        String lighting = videoGroup.getLighting();
        String weather = videoGroup.getWeather();
        String dayOfWeek = videoGroup.getDayOfWeek();
        String baseUrl = (String) manifest.getBaseUrl();
        return new CombinedVideoGroup(name, baseUrl, clickable, isRandom, videoInfo, arrayList,
            timingType, platformSupport, lighting, weather, dayOfWeek);
    }
}
