/*
 * IPv4 address helpers built on unsigned 32-bit addresses held in long values. parseCidr turns
 * dotted-quad CIDR text into an IpRange of numeric addresses. firstFreeAddress moves a candidate
 * address past the ranges in a list, using the same numbering. findValue looks up a JSON field
 * through a key matcher and rejects ambiguous matches.
 */
package app.core;

import app.net.IpRange;
import app.util.CollectionCopies;
import app.util.CollectionUtil;
import app.sequences.FilterSequence;
import app.util.Preconditions;
import app.sequences.SequenceOps;
import app.util.StringUtils;
import app.xray.CaseInsensitiveMatcher;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONObject;

public abstract class NetworkAddressUtil {
    public static final Object findValue(JSONObject obj, String name) {
        Iterator<String> keys = obj.keys();
        Preconditions.checkNotNullExpressionValue(keys, "keys(...)");
        CaseInsensitiveMatcher matcher = new CaseInsensitiveMatcher(name, 7);
        // Every key the matcher accepts is collected, so a second match is detected rather than
        // silently taking the first.
        List matches = SequenceOps.toList(new FilterSequence(SequenceOps.asSequence(keys), matcher));
        if (matches.size() > 1) {
            throw new IllegalArgumentException("Ambiguous FakeDNS fields");
        } else {
            // No match returns null. A single match returns opt of that key, which org.json also
            // answers with null when there is no value.
            String first = (String) CollectionUtil.firstOrNull(matches);
            if (first == null)
                return null;
            else
                return obj.opt(first);
        }
    }

    /**
     * Makes one pass in list order and moves j to end + 1 whenever it lies inside a range. For
     * example, ranges [10,19] and [20,29] with j = 15 give 20 and then 30. Each range is looked at
     * only once.
     */
    public static final Long firstFreeAddress(List<IpRange> list, long j) {
        Iterator<IpRange> it = list.iterator();
        while (it.hasNext()) {
            IpRange ipRange = it.next();
            if (j <= ipRange.end && ipRange.start <= j) {
                j = 1 + ipRange.end;
            }
        }
        // A candidate above the fixed upper bound yields null.
        if (j > 3758096383L) {
            return null;
        } else {
            return j;
        }
    }

    public static final IpRange parseCidr(String cidr) {
        // Any colon makes the text be treated as non-IPv4, so the method returns null instead of
        // throwing.
        if (StringUtils.containsChar(cidr, ':')) {
            return null;
        }
        List parts = StringUtils.split(cidr, new char[]{'/'});
        List octetStrings = StringUtils.split((CharSequence) parts.get(0), new char[]{'.'});
        ArrayList arrayList = new ArrayList(CollectionCopies.sizeOf(octetStrings));
        Iterator it = octetStrings.iterator();
        while (it.hasNext()) {
            // A non-numeric octet makes Integer.parseInt throw NumberFormatException before the
            // shape checks run.
            arrayList.add(Integer.parseInt((String) it.next()));
        }
        // Exactly one slash and exactly four octets, each from 0 to 255, are required. Any other
        // shape reaches the final throw.
        if (parts.size() == 2 && arrayList.size() == 4) {
            boolean octetsInRange = true;
            Iterator it2 = arrayList.iterator();
            while (it2.hasNext()) {
                int intValue = ((Number) it2.next()).intValue();
                if (intValue < 0 || intValue >= 256) {
                    octetsInRange = false;
                    break;
                }
            }
            if (octetsInRange) {
                int parseInt = Integer.parseInt((String) parts.get(1));
                // The prefix length must be from 0 to 32 inclusive.
                if (parseInt < 0 || parseInt >= 33) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                Iterator it3 = arrayList.iterator();
                long j2 = 0;
                while (it3.hasNext()) {
                    j2 = ((j2 << 8) | ((long) ((Number) it3.next()).intValue()));
                }
                // The block size is 2^(32 - prefix): /24 gives 256, /32 gives 1, and /0 gives
                // 2^32, which still fits in a long.
                long j3 = 1L << (32 - parseInt);
                // This clears the host bits. For /24 the mask is 0xFFFFFF00, so 0xC0A8014D becomes
                // 0xC0A80100, and the range ends 255 addresses higher.
                long j4 = j2 & (0xffffffffL ^ (j3 - 1L));
                return new IpRange(j4, j3 + j4 - 1L);
            }
        }
        throw new IllegalArgumentException("Failed requirement.");
    }
}
