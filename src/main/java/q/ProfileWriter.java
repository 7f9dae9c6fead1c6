/*
 * Writes a profile into an EncryptedProfileStore (run under its file lock): AES-GCM with the kind's
 * key and the kind id as associated data, stored as [1][12][IV][ciphertext+tag] through AtomicFile.
 */
package q;

import android.util.AtomicFile;

import app.model.ServiceProfile;
import app.proxy.EncryptedProfileStore;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

import json.JsonCodec;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ProfileWriter implements Function0 {
    public final int kind;
    public final EncryptedProfileStore store;
    public final ServiceProfile profile;

    public ProfileWriter(int kind, EncryptedProfileStore store, ServiceProfile profile) {
        this.kind = kind;
        this.store = store;
        this.profile = profile;
    }

    @Override
    public final Object invoke() {
        try {
            // No IV is passed to init, so the provider generates a fresh random one in encrypt
            // mode, and it is read back below.
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, store.getOrCreateKey());
            // The kind id is bound as associated data, so a blob decrypted under another kind's id
            // fails the tag check; AAD must be given before doFinal.
            cipher.updateAAD(store.Kind.id().getBytes(StandardCharsets.UTF_8));
            byte[] iv = cipher.getIV();
            // The header records a fixed IV length of 12, so any other length is rejected before
            // anything is written.
            if (iv == null || iv.length != 12) {
                throw new IllegalStateException("Unexpected IV");
            }
            byte[] sealed = cipher.doFinal(new JsonCodec().encode(profile).getBytes(StandardCharsets.UTF_8));
            // For 100 bytes of JSON, GCM appends a 16-byte tag: 2 + 12 + 116 = 130 bytes.
            byte[] data = new byte[2 + iv.length + sealed.length];
            data[0] = 1;
            data[1] = 12;
            System.arraycopy(iv, 0, data, 2, iv.length);
            System.arraycopy(sealed, 0, data, 2 + iv.length, sealed.length);
            // The limit is checked after sealing, so it covers header, IV and tag, and nothing is
            // written on failure.
            if (data.length > 4194304) {
                throw new IllegalArgumentException("Profile too large");
            }
            AtomicFile file = store.ProfileFile;
            // finishWrite commits the new bytes, while failWrite abandons them so the previous
            // file stays in place.
            FileOutputStream output = file.startWrite();
            try {
                output.write(data);
                file.finishWrite(output);
            } catch (Exception error) {
                file.failWrite(output);
                throw error;
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Checked crypto and IO exceptions leave unwrapped, although invoke declares none.
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
