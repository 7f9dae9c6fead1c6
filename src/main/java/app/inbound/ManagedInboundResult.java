/*
 * Routing metadata for a managed inbound: the source config bytes, the metadata JSON bytes and the
 * source config's SHA-256 in lowercase hex.
 */
package app.inbound;

public final class ManagedInboundResult {
    public final byte[] configBytes;
    public final byte[] metadataBytes;
    public final String sourceSha256Hex;

    public ManagedInboundResult(byte[] configBytes, byte[] metadataBytes, String sourceSha256Hex) {
        this.configBytes = configBytes;
        this.metadataBytes = metadataBytes;
        this.sourceSha256Hex = sourceSha256Hex;
    }
}
