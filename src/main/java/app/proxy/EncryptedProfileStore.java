/*
 * Stores one encrypted profile per ProfileKind as an AtomicFile in the no-backup directory. Beside
 * it sit a ".lock" file and a keystore key whose alias comes from the kind. Any work passed to
 * withFileLock is serialized twice: across threads of this process through the static StoreLock,
 * and across processes through an exclusive lock on the ".lock" file. readProfile checks the file
 * size before reading, getOrCreateKey returns or creates the AES key for the kind, and digestHex
 * works from the SHA-256 digest of its input.
 */
package app.proxy;

import kotlin.io.CloseableKt;
import kotlin.jdk7.AutoCloseableKt;
import kotlin.io.ByteStreamsKt;
import app.sequences.SettingsMapper;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class EncryptedProfileStore {
    /**
     * Static, so one monitor is shared by every instance and every kind in the process, not only
     * by stores of the same kind.
     */
    public static final Object StoreLock = new Object();
    public final AtomicFile ProfileFile;
    public final File LockFile;
    public final ProfileKind Kind;

    public EncryptedProfileStore(Context context, ProfileKind kind) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(kind, "kind");
        Kind = kind;
        // Both paths derive from kind.fileName(), so two stores of the same kind share one profile
        // file and one lock file.
        ProfileFile = new AtomicFile(new File(context.getNoBackupFilesDir(), kind.fileName()));
        LockFile = new File(context.getNoBackupFilesDir(), kind.fileName() + ".lock");
    }

    // Runs the block while holding both the in-process monitor and an exclusive file lock.
    public final Object withFileLock(Function0 block) {
        try {
            Object value;
            // The monitor is taken first because FileChannel.lock on a file already locked by
            // another thread of this process throws OverlappingFileLockException instead of
            // waiting.
            synchronized (StoreLock) {
                File parent = LockFile.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                RandomAccessFile file = new RandomAccessFile(LockFile, "rw");
                Throwable t0 = null;
                try {
                    FileChannel channel = file.getChannel();
                    // Blocks until no other process holds a lock on the file; the lock covers the
                    // whole file.
                    FileLock lock = channel.lock();
                    Throwable t1 = null;
                    try {
                        value = block.invoke();
                    } catch (Throwable t) {
                        t1 = t;
                        throw t;
                    } finally {
                        AutoCloseableKt.closeFinally(lock, t1);
                    }
                } catch (Throwable t2) {
                    t0 = t2;
                    throw t2;
                } finally {
                    CloseableKt.closeFinally(file, t0);
                }
            }
            return value;
        } catch (Throwable thrown) {
            // Checked and unchecked throwables from the block or the locking leave unwrapped; the
            // outer throw is never reached because sneakyThrow itself throws.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Takes no lock of its own; the caller decides whether to wrap it in withFileLock.
     */
    public final byte[] readProfile() throws IOException {
        // A missing profile file makes openRead throw FileNotFoundException before any size check.
        FileInputStream input = ProfileFile.openRead();
        Throwable t2 = null;
        try {
            long size = input.getChannel().size();
            // Accepts sizes from 30 up to 4194304 bytes (4 MiB) inclusive, so an empty file, a
            // 29-byte file or a 4194305-byte file is rejected before any byte is read.
            boolean validDeclaredSize = 30 <= size && size < 4194305;
            if (!validDeclaredSize) {
                throw new IllegalArgumentException("Authorized profile unavailable");
            }
            byte[] data = ByteStreamsKt.readBytes(input);
            return data;
        } catch (Throwable t) {
            t2 = t;
            throw t;
        } finally {
            CloseableKt.closeFinally(input, t2);
        }
    }

    public final void clearProfile() {
        // Runs ProfileAccessTask in mode 2 while both locks are held.
        withFileLock(new ProfileAccessTask(this, 2));
    }

    public final SecretKey getOrCreateKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        String alias = Kind.keyAlias();
        Key existingKey = store.getKey(alias, null);
        SecretKey secretKey = null;
        // An entry under the alias that is not a SecretKey counts as absent, and a new key is
        // generated under that same alias.
        if (existingKey instanceof SecretKey) {
            secretKey = (SecretKey) existingKey;
        }
        if (secretKey != null) {
            return secretKey;
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // The key is bound to GCM with no padding and randomized encryption, so encryption with it
        // cannot use a caller-chosen IV.
        KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder(Kind.keyAlias(), 3).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setRandomizedEncryptionRequired(true).build();
        generator.init(keySpec);
        SecretKey generated = generator.generateKey();
        Intrinsics.checkNotNullExpressionValue(generated, "generateKey(...)");
        return generated;
    }

    /**
     * The result depends only on the 32-byte SHA-256 digest of bytes, so equal inputs always give
     * equal strings.
     */
    public static String digestHex(byte[] bytes) throws NoSuchAlgorithmException {
        byte[] digestBytes = MessageDigest.getInstance("SHA-256").digest(bytes);
        Intrinsics.checkNotNullExpressionValue(digestBytes, "digest(...)");
        return ArraysKt.joinToString(digestBytes, "", "", "", -1, "...", new SettingsMapper(13));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
