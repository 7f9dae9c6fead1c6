/*
 * Round-trips a ServiceProfile through EncryptedProfileStore and checks the file on disk: a
 * version byte, a byte holding 12, then 12 header bytes, the sealed JSON, and a 16-byte tag.
 * ProfileAccessTask selects an operation by number: the tests use 0 for the digest, 1 for a read,
 * 2 to clear and 3 to test for existence. Every write and read goes through withFileLock. A
 * flipped bit, a file from the other kind, an unknown version or a short file must each fail
 * rather than return data.
 */
package app.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import app.TestHost;
import app.model.ServiceProfile;
import com.google.gson.Gson;
import java.io.FileNotFoundException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import javax.crypto.AEADBadTagException;
import kotlin.Pair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import q.ProfileWriter;

@RunWith(RobolectricTestRunner.class)
public class EncryptedProfileStoreTest {
    /**
     * Sets every optional field, so the JSON comparison after a read covers all of them.
     */
    private static ServiceProfile profile(String remark) {
        ServiceProfile profile = new ServiceProfile(remark, "{\"outbounds\":[{\"protocol\":\"freedom\"}]}", 10808);
        profile.proxyOnly = true;
        profile.options = "{\"mtu\":1500}";
        profile.iconName = "ic_vpn";
        return profile;
    }

    /**
     * Saves under the store's file lock, the same way every read in these tests runs.
     */
    private static EncryptedProfileStore save(ProfileKind kind, ServiceProfile profile) {
        EncryptedProfileStore store = new EncryptedProfileStore(TestHost.application(), kind);
        store.withFileLock(new ProfileWriter(2, store, profile));
        return store;
    }

    private static Object run(EncryptedProfileStore store, int kind) {
        return store.withFileLock(new ProfileAccessTask(store, kind));
    }

    /**
     * Writes raw bytes straight to the base file, bypassing the store, to plant tampered or
     * foreign contents.
     */
    private static void write(EncryptedProfileStore store, byte[] data) throws Exception {
        Files.write(store.ProfileFile.getBaseFile().toPath(), data);
    }

    @Test
    public void savesEncryptedAndReadsBackWithDigest() throws Exception {
        ServiceProfile profile = profile("home");
        EncryptedProfileStore store = save(ProfileKind.SESSION, profile);
        byte[] data = store.ProfileFile.readFully();
        String json = new Gson().toJson(profile);
        assertEquals(1, data[0]);
        assertEquals(12, data[1]);
        // Expected length is 2 + 12 + plaintext + 16; json.length() counts the plaintext bytes
        // here only because this JSON is all ASCII.
        assertEquals(2 + 12 + json.length() + 16, data.length);

        Pair read = (Pair) run(store, 1);
        assertEquals(json, new Gson().toJson(read.getFirst()));
        // The digest is SHA-256 over the whole encrypted file, written as 64 lowercase hex digits;
        // %064x keeps the leading zeros that BigInteger would drop.
        String digest = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(data)));
        assertEquals(digest, read.getSecond());
        assertEquals(digest, run(store, 0));
        assertEquals(true, run(store, 3));

        // Saving the same profile again must give different bytes, so the encryption does not
        // produce the same output twice.
        byte[] again = save(ProfileKind.SESSION, profile).ProfileFile.readFully();
        assertNotEquals(new BigInteger(1, data), new BigInteger(1, again));
    }

    @Test
    public void clearsAndReportsAbsence() throws Exception {
        EncryptedProfileStore store = save(ProfileKind.SESSION, profile("a"));
        // After a clear, the existence check gives false, the digest gives null and a full read
        // throws FileNotFoundException.
        run(store, 2);
        assertEquals(false, run(store, 3));
        assertNull(run(store, 0));
        assertThrows(FileNotFoundException.class, () -> run(store, 1));

        // Clearing through a second store of the same kind removes the shared file, so the first
        // store sees it gone as well.
        save(ProfileKind.SESSION, profile("b")).clearProfile();
        assertEquals(false, run(store, 3));
    }

    @Test
    public void kindsKeepSeparateFilesKeysAndData() throws Exception {
        EncryptedProfileStore session = save(ProfileKind.SESSION, profile("session"));
        EncryptedProfileStore quick = save(ProfileKind.QUICK_ACCESS, profile("quick"));
        // Each kind has its own file, and copying the session ciphertext into the quick file fails
        // authentication, so the two kinds do not share a key.
        assertNotEquals(session.ProfileFile.getBaseFile(), quick.ProfileFile.getBaseFile());
        assertEquals("quick", ((ServiceProfile) ((Pair) run(quick, 1)).getFirst()).remark);
        assertEquals("session", ((ServiceProfile) ((Pair) run(session, 1)).getFirst()).remark);

        write(quick, session.ProfileFile.readFully());
        assertThrows(AEADBadTagException.class, () -> run(quick, 1));
    }

    @Test
    public void refusesTamperedFiles() throws Exception {
        EncryptedProfileStore store = save(ProfileKind.SESSION, profile("x"));
        byte[] data = store.ProfileFile.readFully();

        byte[] flipped = data.clone();
        // Flipping the last bit damages the tag, so decryption must fail authentication.
        flipped[flipped.length - 1] ^= 1;
        write(store, flipped);
        assertThrows(AEADBadTagException.class, () -> run(store, 1));

        byte[] version = data.clone();
        // An unknown version byte is refused with IllegalArgumentException instead of an
        // authentication error.
        version[0] = 2;
        write(store, version);
        assertThrows(IllegalArgumentException.class, () -> run(store, 1));

        // 29 bytes is one short of 2 + 12 + 16 = 30, the smallest possible file, so both the read
        // and the digest refuse it.
        write(store, java.util.Arrays.copyOf(data, 29));
        assertThrows(IllegalArgumentException.class, () -> run(store, 1));
        assertThrows(IllegalArgumentException.class, () -> run(store, 0));
    }
}
