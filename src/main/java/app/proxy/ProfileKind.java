/*
 * Which encrypted profile a store holds: the profile of the last session, or the copy the quick
 * settings tile may start. Each kind has its own file, keystore alias and GCM associated data.
 */
package app.proxy;

public enum ProfileKind {
    SESSION("flutter_vless_profile_v1.bin", "flutter_vless_profile_key_v1", "session"),
    QUICK_ACCESS("flutter_vless_quick_access_profile_v1.bin", "flutter_vless_quick_access_key_v1", "quick_access");

    private final String fileName;
    private final String keyAlias;
    private final String id;

    ProfileKind(String fileName, String keyAlias, String id) {
        this.fileName = fileName;
        this.keyAlias = keyAlias;
        this.id = id;
    }

    public final String fileName() {
        return fileName;
    }

    public final String keyAlias() {
        return keyAlias;
    }

    public final String id() {
        return id;
    }
}
