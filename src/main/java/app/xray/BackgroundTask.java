/*
 * Runs one small job chosen by kind and casts payload to the type that job needs. The jobs start a
 * process, check whether a held process has exited, pick an unused private use character, mark a
 * managed inbound for a core check, or install bundled GeoDAT assets into the files directory.
 * Every Throwable, checked ones included, leaves invoke() unchanged through sneakyThrow.
 */
package app.xray;

import android.content.Context;
import android.content.res.AssetManager;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import config.ConfigSet;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntRange;
import kotlin.sequences.SequencesKt;
import startup.ManagedInboundResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public final class BackgroundTask implements Function0 {
    /**
     * 0 checks a process, 1 starts one, 2 picks a character and 3 marks a status; any other value
     * installs assets.
     */
    public final int kind;
    public final Object payload;

    public BackgroundTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        try {
            boolean z = true;
            switch (this.kind) {
                case 1: {
                    // An IOException from a failed start reaches the caller through sneakyThrow.
                    Process start = ((ProcessBuilder) this.payload).start();
                    Intrinsics.checkNotNullExpressionValue(start, "start(...)");
                    return start;
                }
                case 2: {
                    // Each value adds its first code point to the used set; an empty value makes
                    // codePointAt throw.
                    Iterable values = (LinkedHashSet) ((ConfigSet) this.payload).values;
                    LinkedHashSet usedCodePoints = new LinkedHashSet();
                    for (Object item : values) {
                        usedCodePoints.add(Integer.valueOf(((String) item).codePointAt(0)));
                    }
                    LinkedHashSet reservedCodePoints = new LinkedHashSet();
                    String str = "_0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-";
                    for (int i = 0; i < 64; i++) {
                        char ch = str.charAt(i);
                        reservedCodePoints.add(Integer.valueOf(ch));
                    }
                    // candidates come from the private use areas
                    List ranges = CollectionsKt.listOf(new IntRange[]{new IntRange(57344, 63743), new IntRange(983040, 1048573), new IntRange(1048576, 1114109)});
                    // The 64 ASCII characters of the string above go to CharFilter as the reserved
                    // set, together with the ranges.
                    CharFilter charFilter = new CharFilter(ranges, reservedCodePoints, null);
                    // One more than the number of used code points, with a cap. For example, 3
                    // used values give a count of 4, and at least one of 4 distinct candidates
                    // cannot be among the used ones.
                    int count = Math.min(usedCodePoints.size() + 1, 1112064);
                    Iterator it2 = SequencesKt.take(SequencesKt.sequence(charFilter), count).iterator();
                    Object found;
                    while (true) {
                        if (!it2.hasNext()) {
                            found = null;
                            break;
                        }
                        Object value = it2.next();
                        // The first candidate not already used wins; if none qualifies, found
                        // stays null and the job returns null.
                        if (!usedCodePoints.contains(Integer.valueOf(((Number) value).intValue()))) {
                            found = value;
                            break;
                        }
                    }
                    Number number = (Integer) found;
                    if (number != null) {
                        // Code points in the two upper ranges lie above U+FFFF and become a
                        // surrogate pair, so the result can be two chars long.
                        char[] chars = Character.toChars(number.intValue());
                        Intrinsics.checkNotNullExpressionValue(chars, "toChars(...)");
                        String str2 = new String(chars);
                        if (str2 != null) {
                            return str2;
                        }
                    }
                    return null;
                }
                case 3: {
                    ManagedInboundResult managedInboundResult = (ManagedInboundResult) this.payload;
                    // A null payload is allowed and only skips the update.
                    if (managedInboundResult != null) {
                        CoreStatus coreStatus = CoreStatus.CORE_CHECK;
                        Intrinsics.checkNotNullParameter(coreStatus, "<set-?>");
                        managedInboundResult.status = coreStatus;
                    }
                    return Unit.INSTANCE;
                }
                default: {
                    Context context = (Context) this.payload;
                    Intrinsics.checkNotNullParameter(context, "context");
                    AssetManager assets = context.getAssets();
                    // Only top-level asset names are listed; anything other than geoip.dat and
                    // geosite.dat is skipped.
                    String[] list = assets.list("");
                    if (list != null) {
                        for (String assetName : list) {
                            if (!Intrinsics.areEqual(assetName, "geoip.dat") && !Intrinsics.areEqual(assetName, "geosite.dat")) {
                                continue;
                            }
                            File filesDir = context.getFilesDir();
                            if (!filesDir.exists()) {
                                filesDir.mkdirs();
                            }
                            String absolutePath = filesDir.getAbsolutePath();
                            Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                            File file = new File(absolutePath, assetName);
                            // An existing destination is kept as is, so an installed asset is
                            // never overwritten here.
                            if (file.exists()) {
                                continue;
                            }
                            File cachedDir = file.getParentFile();
                            // The staging file is created in the destination directory so the link
                            // can name it by its bare file name.
                            File createTempFile = File.createTempFile(".flutter-vless-geodat-bundle-", ".dat", cachedDir);
                            try {
                                try {
                                    InputStream input = assets.open(assetName);
                                    try {
                                        FileOutputStream output = new FileOutputStream(createTempFile);
                                        try {
                                            Intrinsics.checkNotNull(input);
                                            ByteStreamsKt.copyTo(input, output, 8192);
                                            // The copy is synced to disk before it is published
                                            // through the link.
                                            output.getFD().sync();
                                        } catch (Throwable th3) {
                                            try {
                                                throw th3;
                                            } catch (Throwable th4) {
                                                CloseableKt.closeFinally(output, th3);
                                                throw th4;
                                            }
                                        }
                                        CloseableKt.closeFinally(output, null);
                                    } catch (Throwable th5) {
                                        try {
                                            throw th5;
                                        } catch (Throwable th6) {
                                            CloseableKt.closeFinally(input, th5);
                                            throw th6;
                                        }
                                    }
                                    CloseableKt.closeFinally(input, null);
                                    try {
                                        // The link target is relative, so geoip.dat resolves to a
                                        // sibling such as .flutter-vless-geodat-bundle-123.dat.
                                        Os.symlink(createTempFile.getName(), file.getAbsolutePath());
                                        // the staging file is now the link target and stays
                                        continue;
                                    } catch (ErrnoException e2) {
                                        // EEXIST means the name appeared after the exists check;
                                        // that entry is kept and the unused staging file is
                                        // deleted below.
                                        if (e2.errno != OsConstants.EEXIST) {
                                            throw new IOException("Cannot publish bundled GeoDAT asset");
                                        }
                                    }
                                } catch (IOException e3) {
                                    throw new IOException("Cannot prepare bundled GeoDAT asset");
                                }
                            } catch (Throwable th7) {
                                // On any failure the staging file is removed before the error
                                // propagates; if that delete fails, its own IOException is thrown
                                // instead.
                                if (createTempFile.exists() && !createTempFile.delete()) {
                                    throw new IOException("Cannot clean bundled GeoDAT staging file");
                                }
                                throw th7;
                            }
                            // Reached only after the EEXIST case, to drop the staging file that no
                            // link points to.
                            if (createTempFile.exists() && !createTempFile.delete()) {
                                throw new IOException("Cannot clean bundled GeoDAT staging file");
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 0: {
                    Process p = (Process) ((Ref.ObjectRef) this.payload).element;
                    if (p == null) {
                        z = false;
                    } else if (p.isAlive()) {
                        z = false;
                    }
                    // Returns false only when a held process has exited; no process, or one still
                    // alive, gives true. Trace: null sets z false, alive sets it false, exited
                    // leaves it true, and the result is its negation.
                    return Boolean.valueOf(!z);
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as IOException pass through unwrapped, even though invoke()
            // declares none.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked after erasure, so the original throwable itself is thrown;
        // the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
