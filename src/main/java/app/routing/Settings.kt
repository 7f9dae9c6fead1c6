/*
 * The saved VPN routing selection: the optional source inbound index and default outbound tag.
 */
package app.routing

data class Settings(
    @JvmField val sourceInboundIndex: Int?,
    @JvmField val defaultOutboundTag: String?,
)
