/*
 * Checks that EntryFormatter turns a map entry into an indented "name = value" line: the key
 * prints by its name, a byte array prints element by element, and null prints as "null".
 */
package app.format;

import static org.junit.Assert.*;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.Test;

public class EntryFormatterTest {
    @Test
    public void formatsEntriesKeyedByName() {
        Map<NamedKey, Object> settings = new LinkedHashMap<>();
        settings.put(new NamedKey("mtu"), new byte[] {1, 2});
        settings.put(new NamedKey("dns"), "1.1.1.1");
        // Putting an equal key again keeps its first slot in the LinkedHashMap but replaces the
        // value, so mtu stays first and shows [-1].
        settings.put(new NamedKey("mtu"), new byte[] {-1});
        settings.put(new NamedKey("route"), null);
        assertEquals("  mtu = [-1]\n  dns = 1.1.1.1\n  route = null",
                settings.entrySet().stream().map(EntryFormatter.INSTANCE::invoke).map(String::valueOf).collect(Collectors.joining("\n")));
    }
}
