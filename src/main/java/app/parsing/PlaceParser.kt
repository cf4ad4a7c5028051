package app.parsing

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

object PlaceParser {
    /**
     * Throws when the text is not a JSON object.
     */
    fun parse(json: String): JsonObject = Json.parseToJsonElement(json).jsonObject
}
