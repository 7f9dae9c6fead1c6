/*
 * Validates a saved routing selection in both directions. toJson accepts a map with at most the
 * two known keys and writes canonical JSON. fromJson parses the text, turns it back into a map and
 * reruns toJson on that map before it builds Settings.
 */
package app.core

import app.routing.Settings
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Parses and validates the saved VPN routing selection. Any malformed or unexpected value is
 * rejected with an [IllegalArgumentException].
 */
object RoutingSelectionParser {
    /**
     * Returns null only for null input. Any other input yields Settings built from re-validated
     * JSON, or an exception.
     */
    fun fromJson(raw: String?, rejectMap: Boolean): Settings? {
        if (raw == null) return null
        return try {
            val tokener = JSONTokener(raw)
            val value = tokener.nextValue()
            val obj = value as? JSONObject ?: error("Invalid selection")
            // nothing may follow the JSON object
            require(tokener.nextClean() == 0.toChar())
            // Routing the parsed keys back through toJson applies the same key, type and range
            // checks used when saving, so {"sourceInboundIndex":-1} fails here.
            requireNotNull(toJson(obj.keys().asSequence().associateWith<String, Any?>(obj::get), rejectMap)).let {
                val json = JSONObject(it)
                Settings(
                    sourceInboundIndex = if (json.has("sourceInboundIndex")) json.getInt("sourceInboundIndex") else null,
                    defaultOutboundTag = json.optString("defaultOutboundTag").takeIf { tag -> tag.isNotEmpty() }
                )
            }
        } catch (e: Exception) {
            // JSON syntax errors, non-object values and validation failures all surface as this
            // single exception, and the cause is dropped.
            throw IllegalArgumentException("Invalid VPN routing selection")
        }
    }

    fun toJson(value: Any?, rejectMap: Boolean): String? {
        if (value == null) return null
        if (rejectMap || value !is Map<*, *>) throw IllegalArgumentException("Invalid VPN routing selection")
        if (value.keys.any { it != "sourceInboundIndex" && it != "defaultOutboundTag" }) throw IllegalArgumentException("Invalid VPN routing selection")
        val json = JSONObject()
        if (value.containsKey("sourceInboundIndex")) value["sourceInboundIndex"].let { raw ->
            val inbound = when (raw) {
                is Int -> raw.toLong()
                is Long -> raw
                else -> throw IllegalArgumentException("Invalid VPN routing selection")
            }
            // Widening to Long first lets one range check cover both types: 5 passes, while -1 or
            // a Long of 3000000000 is rejected.
            if (inbound !in 0..Int.MAX_VALUE) throw IllegalArgumentException("Invalid VPN routing selection")
            json.put("sourceInboundIndex", inbound.toInt())
        }
        when (val outbound = value["defaultOutboundTag"]) {
            // A missing key, a JSON null and an empty string all leave the tag out, so fromJson
            // later reads it as null.
            JSONObject.NULL, null -> Unit
            is String -> outbound.takeIf(String::isNotEmpty)?.let { json.put("defaultOutboundTag", it) }
            else -> throw IllegalArgumentException("Invalid VPN routing selection")
        }
        return json.toString()
    }
}
