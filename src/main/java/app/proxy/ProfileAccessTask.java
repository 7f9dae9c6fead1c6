/*
 * Runs one operation on an EncryptedProfileStore's profile file, chosen by kind. Kind 0 returns
 * the digest of the stored bytes, or null when there is no file. Kind 1 decrypts the file and
 * returns the profile with that digest. Kind 2 deletes the file, and any other kind reports
 * whether the file exists. Every error, checked or not, leaves invoke() unwrapped through sneakyThrow.
 */
package app.proxy;

import app.model.ServiceProfile;

import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class ProfileAccessTask implements Function0 {

    public final int kind;

    public final EncryptedProfileStore profileHolder;

    public ProfileAccessTask(EncryptedProfileStore profileHolder, int kind) {
        this.kind = kind;
        this.profileHolder = profileHolder;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0: {
                    EncryptedProfileStore profileHolder = this.profileHolder;
                    return !profileHolder.ProfileFile.getBaseFile().isFile() ? null : EncryptedProfileStore.digestHex(profileHolder.readProfile());
                }
                case 1: {
                    EncryptedProfileStore profileHolder = this.profileHolder;
                    byte[] profile = profileHolder.readProfile();
                    int length = profile.length;
                    // Layout: version byte 1, IV length 12, the IV, then the ciphertext.
                    if (30 > length || length >= 4194305 || profile[0] != 1 || profile[1] != 12) {
                        throw new IllegalArgumentException("Authorized profile unavailable");
                    }
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    SecretKey orCreateKey = profileHolder.getOrCreateKey();
                    ArraysKt.copyOfRangeToIndexCheck(14, profile.length);
                    byte[] byteArray = Arrays.copyOfRange(profile, 2, 14);
                    Intrinsics.checkNotNullExpressionValue(byteArray, "copyOfRange(...)");
                    // Mode 2 is Cipher.DECRYPT_MODE, and the IV is bytes 2 to 13.
                    cipher.init(2, orCreateKey, new GCMParameterSpec(128, byteArray));
                    String kindId = profileHolder.Kind.id();
                    Charset charset = Charsets.UTF_8;
                    byte[] bytes = kindId.getBytes(charset);
                    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                    // The store kind's id is bound as associated data, so a profile encrypted for
                    // one kind fails the tag check when read as another.
                    cipher.updateAAD(bytes);
                    Gson jsonCodec = new Gson();
                    int end = profile.length;
                    ArraysKt.copyOfRangeToIndexCheck(end, profile.length);
                    byte[] byteArray2 = Arrays.copyOfRange(profile, 14, end);
                    Intrinsics.checkNotNullExpressionValue(byteArray2, "copyOfRange(...)");
                    // doFinal verifies the tag over bytes 14 to the end and throws if the bytes or
                    // the key do not match. A decode that yields null is reported as unavailable.
                    byte[] bArrDoFinal = cipher.doFinal(byteArray2);
                    Intrinsics.checkNotNullExpressionValue(bArrDoFinal, "doFinal(...)");
                    ServiceProfile serviceProfileFromJson = jsonCodec.fromJson(new String(bArrDoFinal, charset), ServiceProfile.class);
                    if (serviceProfileFromJson == null) {
                        throw new IllegalStateException("Authorized profile unavailable");
                    }
                    // The digest is taken over the encrypted file, so it matches what kind 0
                    // returns for the same file.
                    String strDigestHex = EncryptedProfileStore.digestHex(profile);
                    return new Pair(serviceProfileFromJson, strDigestHex);
                }
                case 2:
                    this.profileHolder.ProfileFile.delete();
                    return Unit.INSTANCE;
                default:
                    return this.profileHolder.ProfileFile.getBaseFile().isFile();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
