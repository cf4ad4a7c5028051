/*
 * Holds combined play schedules, special video groups keyed by timing type, and a manifest, as a
 * serializable Expo record, and finds which combined schedule applies at a given instant.
 */
package com.lorlevex.picaaland.lib.data

import kotlinx.serialization.Serializable
import expo.modules.kotlin.records.Record as Model
import expo.modules.kotlin.records.Field as ModelProperty
import app.schedule.ScheduleCombiner
import kotlinx.datetime.Instant

@Serializable
data class CombinedPlaySchedule(
	@ModelProperty
	val schedules: List<CombinedSchedule>,
	@ModelProperty
	val specials: Map<TimingType, List<CombinedVideoGroup>>,
	@ModelProperty
	val manifest: Manifest
) : Model {
	/**
	 * The lookup is delegated to ScheduleCombiner over the whole schedules list.
	 */
	fun getCandidates(at: Instant): CombinedSchedule {
		return ScheduleCombiner.findScheduleAt(schedules, at)
	}

	// Picks one of the special groups for this timing at random.
	fun getSpecial(timingType: TimingType): CombinedVideoGroup? =
		specials[timingType]?.random()
}
