/*
 * Unit and socket-level tests for XrayConfigs, the SettingsMapper and CaseInsensitiveMatcher
 * helpers, and the SOCKS probe path run under a DeadlineSocketGuard. JSON inputs are written with
 * single quotes and turned into real JSON by q. Each expected failure is compared as a string
 * through fails, which gives a ReadinessException's stage name or any other exception's message.
 * The two socket tests build their own loopback HTTP target and a minimal SOCKS5 relay (relay,
 * text, daemon), so probe, credential, method and deadline failures can be reached without a real
 * proxy core.
 */
package app.xray;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import app.sequences.SettingsMapper;
import app.socks.SocksAuth;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.*;
import kotlin.Unit;
import kotlin.jvm.internal.Ref;
import org.json.JSONObject;
import org.junit.Test;

public class XrayConfigsTest {
    static final XrayConfigs X = XrayConfigs.INSTANCE;
    /**
     * Credentials that the relay compares as user and password, and that the probe sends.
     */
    static final SocksAuth AUTH = new SocksAuth(2, "user", "secret");

    /**
     * Like Runnable, but it may throw checked exceptions, so test bodies and daemon threads can
     * call I/O and JSON code directly.
     */
    public interface Body { void run() throws Exception; }

    public static String fails(Body body) {
        // The AssertionError sits after the try, so a body that returns normally fails the test
        // instead of yielding a string. A ReadinessException is reported by its stage, so socket
        // tests can match values such as DEADLINE.
        try { body.run(); } catch (Exception e) { return e instanceof ReadinessException ? ((ReadinessException) e).stage.name() : e.getMessage(); }
        throw new AssertionError("expected a failure");
    }

    /**
     * Lets JSON be written with single quotes inside Java strings; any real apostrophe in the text
     * also becomes a double quote.
     */
    public static String q(String json) { return json.replace('\'', '"'); }

    static JSONObject j(String json) throws Exception { return new JSONObject(q(json)); }

    static byte[] b(String json) { return q(json).getBytes(UTF_8); }

    /**
     * T is inferred as RuntimeException at each call, so a checked exception leaves a lambda
     * undeclared. The RuntimeException return type lets callers write throw sneaky(...), so the
     * compiler treats the branch as ending.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T { throw (T) t; }

    @Test
    public void ports() throws Exception {
        Map<String, String> env = Collections.singletonMap("SOCKS_PORT", "07");
        // Expected: 1000-1002 expands to three ports, spaces and the empty item between commas are
        // skipped, and env:SOCKS.PORT reads the SOCKS_PORT value "07" as 7, even though a literal
        // "01" is rejected below.
        assertEquals(new HashSet<>(Arrays.asList(1000, 1001, 1002, 1080, 7)), XrayConfigs.parsePorts(" 1000-1002, 1080,,env:SOCKS.PORT", env::get));
        // A plain integer, not just a string, is accepted as a single port.
        assertEquals(Collections.singleton(1080), XrayConfigs.parsePorts(1080, env::get));
        // Rejected in turn: a leading zero, a non-digit, a double range, an unset variable and a
        // non-integer number.
        for (Object bad : new Object[]{"01", "1a", "1-2-3", "env:NONE", 1.5})
            assertEquals("Invalid Xray inbound port specification", fails(() -> XrayConfigs.parsePorts(bad, env::get)));
        // Only 10085 and 9090 are expected: section and listen keys match in any case, a leading
        // plus is tolerated, the socket-path listener adds no port and the log section is not
        // scanned.
        assertEquals(new HashSet<>(Arrays.asList(10085, 9090)), XrayConfigs.usedPorts(j("{'API':{'listen':'127.0.0.1:10085'},'metrics':{'Listen':'0.0.0.0:+9090'},'Metrics':{'listen':'/m.sock'},'log':{'listen':'1.1.1.1:1'}}")));
        // A filesystem path or an @ name counts as loopback here, while the bare loopback IP does
        // not.
        assertTrue(XrayConfigs.isLoopbackListen("/x.sock") && XrayConfigs.isLoopbackListen("@xray") && !XrayConfigs.isLoopbackListen("127.0.0.1"));
    }

    @Test
    public void envValues() {
        Map<String, String> env = new HashMap<>();
        env.put("a_b", "v");
        // A value that is itself another env reference, used to check that nesting is refused.
        env.put("loop", "env:x");
        int[] resolved = {0};
        kotlin.jvm.functions.Function0<Unit> count = () -> { resolved[0]++; return Unit.INSTANCE; };
        // The reference is trimmed and its dot maps to the underscore key, a plain value passes
        // through, and an unset variable yields an empty string rather than an error.
        assertEquals("v|plain|", X.resolveEnvValue("env: a.b ", env::get, count) + "|" + X.resolveEnvValue("plain", env::get, count) + "|" + X.resolveEnvValue("env:none", env::get, count));
        // Only two of the three calls above fire the callback.
        assertEquals(2, resolved[0]);
        assertEquals("Nested environment address is unavailable", fails(() -> X.resolveEnvValue("env:loop", env::get, count)));
        // Surrounding spaces are trimmed, the dot becomes an underscore and the non-ASCII letter
        // is kept.
        assertEquals("x_\u00e9", X.normalizeIdnaInput(" x.\u00e9 "));
    }

    @Test
    public void xdrive() throws Exception {
        // Three of the five entries mention xdrive in some key or value spelling, and two streams
        // are expected back.
        assertEquals(2, X.xdriveStreams(j("{'inbounds':[{'streamSettings':{'network':'xdrive'}}],'outbounds':[{'protocol':'Freedom','streamSettings':{'network':'xdrive'}},{'protocol':'vless','StreamSettings':{'method':'XDRIVE'}},{'streamSettings':{'network':'ws'}},{}]}")).size());
        // Left without its closing brace, so each case can append fronting fields before closing
        // it.
        String gd = "{'xdriveSettings':{'service':'Google Drive','remoteFolder':'f','secrets':['a','b','c']}";
        // Without fronting fields the endpoints are the two Google hosts on 443.
        assertEquals(Arrays.asList(new Target("oauth2.googleapis.com", 443), new Target("www.googleapis.com", 443)), X.xdriveEndpoints(j(gd + "}")));
        // An address and port replace both endpoints with the same fronting target.
        assertEquals(Arrays.asList(new Target("cdn", 8443), new Target("cdn", 8443)), X.xdriveEndpoints(j(gd + ",'address':'cdn','port':8443}")));
        // Port 0 falls back to 443 rather than being rejected, unlike 70000 below.
        assertEquals(new Target("cdn", 443), X.xdriveEndpoints(j(gd + ",'address':'cdn','port':0}")).get(1));
        // Inputs and expected messages alternate, so the loop steps by two. The cases cover
        // missing or wrong-typed fields, an empty secret, the secret count, an unqualified
        // service, port and address limits, and two spellings of one field with different values.
        String[] rejected = {"{}", "XDRIVE settings must be an object", "{'xdriveSettings':{'remoteFolder':'f','secrets':['']}}", "Invalid XDRIVE secret",
            "{'xdriveSettings':{'service':'google-drive','remoteFolder':'f','secrets':[]}}", "Google Drive requires three secrets",
            "{'xdriveSettings':{'service':'box','remoteFolder':'f','secrets':[]}}", "XDRIVE service is not qualified for native VPN",
            gd + ",'port':70000}", "Invalid XDRIVE fronting port", gd + ",'address':''}", "Empty XDRIVE fronting address", gd + ",'ADDRESS':'a','address':'b'}", "Conflicting XDRIVE field aliases",
            "{'xdriveSettings':{'service':1}}", "Invalid XDRIVE string field", "{'xdriveSettings':{'secrets':[]}}", "XDRIVE remote folder is required",
            "{'xdriveSettings':{'remoteFolder':'f','secrets':'a'}}", "XDRIVE secrets must be an array"};
        for (int i = 0; i < rejected.length; i += 2) {
            String json = rejected[i];
            assertEquals(rejected[i + 1], fails(() -> X.xdriveEndpoints(j(json))));
        }
    }

    @Test
    public void geoDat() throws Exception {
        File dir = Files.createTempDirectory("geo").toFile();
        assertTrue(new File(dir, "geoip.dat").createNewFile() && new File(dir, "geoip.txt").createNewFile());
        String head = "{'geodata':{'cron':'0 4 * * *','assets':[{'file':'";
        X.checkGeoDatUpdater(dir, q(head + "geoip.dat'}]}}"));
        // The check neither adds nor removes anything in the directory.
        assertEquals(2, dir.list().length);
        // A non-empty cron is enough for a schedule, even when the named asset does not exist.
        assertTrue(X.hasGeoDatSchedule(q(head + "x'}]}}")));
        assertFalse(X.hasGeoDatSchedule(q("{'geodata':{'cron':''}}")) || X.hasGeoDatSchedule("{}"));
        // A non-DAT extension and a parent escape are refused, and so is a path that would
        // normalise back to the valid file.
        for (String file : new String[]{"geoip.txt", "../geoip.dat", "sub/../geoip.dat"})
            assertEquals(file, "GeoDAT asset must be a local DAT file", fails(() -> X.checkGeoDatUpdater(dir, q(head + file + "'}]}}"))));
        // A well-formed name that does not exist is refused with its own message.
        assertEquals("GeoDAT updater assets must already exist as regular files", fails(() -> X.checkGeoDatUpdater(dir, q(head + "no.dat'}]}}"))));
        // The files go first, since File.delete fails on a non-empty directory.
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
    }

    @Test
    public void canonicalConfigAndCredentials() throws Exception {
        // Keys use mixed case throughout. Both inbounds share port 1: the first listens on a
        // socket path and lists Accounts, and the second lists users with lower- and upper-case
        // keys.
        JSONObject root = j("{'INBOUNDS':[{'Listen':'/s','Port':1,'Protocol':'socks','Settings':{'Auth':'password','Accounts':[{'User':'a','Pass':'b'}]}},{'port':1,'protocol':'SOCKS','settings':{'auth':'password','users':[{'user':'x','pass':'y'},{'USER':'u','PASS':'p'}]}}]}");
        // Rewrites the tree in place, so the lower-case lookups below work on the same object.
        X.canonicalizeNativeConfig(root);
        assertEquals("a", root.getJSONArray("inbounds").getJSONObject(0).getJSONObject("settings").getJSONArray("accounts").getJSONObject(0).getString("user"));
        // The expected result comes from the second inbound's last user, not from the first
        // inbound or the second inbound's first user.
        SocksAuth auth = X.findSocksCredentials(root, 1);
        assertEquals("u:p:2", auth.user + ":" + auth.password + ":" + auth.method);
        // A SOCKS inbound without settings gives no credentials rather than an error.
        assertNull(X.findSocksCredentials(j("{'inbounds':[{'protocol':'socks','port':3}]}"), 3));
        assertEquals("Unsupported explicit SOCKS auth mode", fails(() -> X.findSocksCredentials(j("{'inbounds':[{'protocol':'socks','settings':{'auth':'x'}}]}"), 1)));
        // No inbound in root listens on port 2.
        assertEquals("Proxy-only SOCKS input is unavailable", fails(() -> X.findSocksCredentials(root, 2)));
        // Keys that differ only in case count as duplicates.
        assertEquals("Duplicate native configuration field", fails(() -> X.canonicalizeNativeConfig(j("{'log':{},'Log':{}}"))));
        // The dotless i upper-cases to I, so this key could fold onto inbounds; it is refused
        // instead.
        assertEquals("Unsupported native configuration field spelling", fails(() -> X.canonicalizeNativeConfig(j("{'\u0131nbounds':[]}"))));
    }

    @Test
    public void certificateFiles() throws Exception {
        List<BoundEvent> events = new ArrayList<>();
        // Certificate references sit in four places: tlsSettings, the realm mask's tlsConfig, an
        // xdns resolver's tlsconfig and xhttp downloadSettings. The first entry holds two files,
        // one of them absolute.
        JSONObject stream = j("{'Security':'TLS','tlsSettings':{'certificates':[{'certificateFile':'a.crt','keyFile':'/k.key'}]},'finalmask':{'udp':[{'type':'Realm',"
                + "'settings':{'tlsConfig':{'certificates':[{'certificateFile':'r.crt'}]}}},{'type':'xdns','settings':{'resolvers':[{'tlsconfig':{'certificates':[{'KeyFile':'s/../x.key'}]}}]}}]},"
                + "'xhttpSettings':{'extra':{'downloadSettings':{'security':'tls','tlsSettings':{'certificates':[{'certificateFile':'d.crt'}]}}}}}");
        // Relative files are resolved against /res, absolute ones are kept, and s/../x.key is
        // expected to become /res/x.key.
        X.resolveCertificateFiles(new File("/res"), new BoundNotifier(events::add, 8), stream);
        // JSONObject.toString escapes slashes as \/, so they are restored before searching.
        String text = stream.toString().replace("\\/", "/");
        for (String path : new String[]{"/res/a.crt", "/k.key", "/res/r.crt", "/res/x.key", "/res/d.crt"})
            assertTrue(path, text.contains('"' + path + '"'));
        // Four events are expected, although five paths are rewritten.
        assertEquals(Collections.nCopies(4, BoundEvent.CERTIFICATE_REFS_BOUND), events);
    }

    @Test
    public void stageReplies() {
        // With the flag false no capability is needed; with it true, capability 1 is required. Key
        // order and trailing whitespace do not matter.
        assertTrue(X.isStageSuccess(b("{'stage':'check','code':0}"), "check", false) && X.isStageSuccess(b("{'code':0,'capability':1,'stage':'check'} "), "check", true));
        // Refused: a missing capability, a different stage, and non-whitespace after the object.
        for (String r : new String[]{"{'stage':'check','code':0}", "{'stage':'run','code':0,'capability':1}", "{'stage':'check','code':0,'capability':1}x"})
            assertFalse(r, X.isStageSuccess(b(r), "check", true));
        String lifetimes = "{'stage':'capabilities','code':0,'managed_service_lifetimes':";
        // Expected 3, 0 and 0: both a value of 8 and a repeated code key give 0.
        assertEquals("3 0 0", X.managedLifetimeCount(b(lifetimes + "3}")) + " " + X.managedLifetimeCount(b(lifetimes + "8}")) + " " + X.managedLifetimeCount(b(lifetimes + "3,'code':0}")));
        String token = XrayConfigs.randomToken(new SecureRandom());
        // 64 hex digits encode 32 random bytes, and two calls must differ.
        assertTrue(token.matches("[0-9a-f]{64}") && !token.equals(XrayConfigs.randomToken(new SecureRandom())));
    }

    @Test
    public void settingsMapperKinds() throws Exception {
        // The input has three spellings of the xhttp settings key, a mixed-case network value, and
        // allowInsecure in several spellings (one with a long s) inside nested TLS blocks; the 3
        // is a non-object resolver entry.
        JSONObject stream = j("{'splitHTTPSettings':1,'splithttpSettings':2,'xHTTPSettings':{},'Network':'XHTTP','TLSSettings':{'allowInsecure':true,'sni':'s'},'finalmask':{'udp':"
                + "[{'type':'REALM','settings':{'tlsConfig':{'AllowIn\u017fecure':true}}},{'type':'xdns','settings':{'resolvers':[{'tlsconfig':{'ALLOWINSECURE':false,'alpn':'h2'}},3]}}]}}");
        new SettingsMapper(9).invoke(stream);
        // Expected: splitHTTPSettings and every allowInsecure are gone, splithttpSettings is kept,
        // the network value is lower-cased, xHTTPSettings appears as xhttpSettings, and the
        // non-object resolver is left untouched.
        assertEquals(q("{'splithttpSettings':2,'Network':'xhttp','TLSSettings':{'sni':'s'},'finalmask':{'udp':[{'type':'REALM','settings':{'tlsConfig':{}}},"
                + "{'type':'xdns','settings':{'resolvers':[{'tlsconfig':{'alpn':'h2'}},3]}}]},'xhttpSettings':{}}"), stream.toString());
        // Kind 8 matches the word in any case, including a long s for s, but not a longer word.
        assertEquals(Arrays.asList(true, false), Arrays.asList(new SettingsMapper(8).invoke("\u017fYSTEM"), new SettingsMapper(8).invoke("systems")));
        // Kind 10 finds xicmp among the UDP masks whatever the key or value case, and refuses it.
        assertEquals("xicmp is unavailable in protected VPN mode", fails(() -> new SettingsMapper(10).invoke(j("{'FinalMask':{'UDP':[{'type':'realm'},{'Type':'XICMP'}]}}"))));
        SettingsMapper line = new SettingsMapper(11);
        // Kind 11 accepts an exact upper-case event name, optionally followed by a non-empty
        // value, and rejects an empty value or lower case.
        assertEquals(Arrays.asList(true, true, false, false), Arrays.asList(line.invoke("WORKER_EXIT"), line.invoke("DELAY_FAILED value=-3"), line.invoke("WORKER_EXIT value="), line.invoke("worker_exit")));
        assertEquals("RECOVERING", new SettingsMapper(12).invoke(NetworkProtocol.RECOVERING));
        for (int kind : new int[]{4, 13, 14, 99})
            assertEquals("ff0a", "" + new SettingsMapper(kind).invoke((byte) -1) + new SettingsMapper(kind).invoke((byte) 10));
    }

    @Test
    public void matcherVariants() {
        // Each row holds a pattern, a variant, an input and the expected result. The long s and
        // the Kelvin sign fold to s and k under Unicode case rules; some variants accept them and
        // others refuse them.
        Object[][] cases = {{"Tag", 0, "tAG", true}, {"sky", 1, "\u017fKY", true}, {"Sky", 1, "sky", false}, {"\u00e9", 2, "\u00c9", true}, {"Sky", 3, "sky", false},
            {"sky", 4, "SKY", true}, {"sky", 5, "\u017f\u212aY", true}, {"Sky", 6, "\u017f\u212aY", true}, {"\u00e9", 6, "\u00c9", false}, {"SKY", 42, "sky", true}};
        for (Object[] c : cases)
            assertEquals(Arrays.toString(c), c[3], new CaseInsensitiveMatcher((String) c[0], (Integer) c[1]).invoke(c[2]));
    }

    // A SOCKS5 server that takes only username/password and relays CONNECT.
    static void relay(Socket client) throws IOException {
        // Closing c closes the client socket on every path out, including a refused login.
        try (Socket c = client) {
            DataInputStream in = new DataInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            // readUnsignedShort takes the version and method-count bytes together. The low byte is
            // the count, and that many offered methods are skipped.
            in.readFully(new byte[in.readUnsignedShort() & 255]);
            // Always selects method 2, username/password, whatever the client offered.
            out.write(new byte[]{5, 2});
            // Skips the subnegotiation version byte.
            in.readByte();
            // The non-short-circuit & reads the password even when the user is wrong, which keeps
            // the stream aligned.
            boolean ok = AUTH.user.equals(text(in)) & AUTH.password.equals(text(in));
            // Status 0 means success; on 1 the relay closes the connection.
            out.write(new byte[]{1, (byte) (ok ? 0 : 1)});
            if (!ok) return;
            // Skips the version, command, reserved and address-type bytes. The address is then
            // read as a length-prefixed name, so only that address type works here.
            in.readFully(new byte[4]);
            // readUnsignedShort reads the port in network byte order, as SOCKS sends it.
            try (Socket up = new Socket(text(in), in.readUnsignedShort())) {
                out.write(new byte[]{5, 0, 0, 1, 127, 0, 0, 1, 0, 0});
                // Client-to-target copying runs on a daemon thread, while this thread copies
                // target-to-client until the target closes.
                daemon(() -> in.transferTo(up.getOutputStream()));
                up.getInputStream().transferTo(out);
            }
        }
    }

    /**
     * Reads a one-byte length and then that many bytes, the SOCKS5 layout for user, password and
     * host name.
     */
    static String text(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readUnsignedByte()];
        in.readFully(bytes);
        return new String(bytes, UTF_8);
    }

    static void daemon(Body body) {
        // Failures are dropped, so a server loop ends quietly when its socket closes.
        Thread thread = new Thread(() -> { try { body.run(); } catch (Exception ignored) { } });
        // A daemon thread, so leftover threads do not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    @Test(timeout = 20000)
    public void socksProbeUnderGuard() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A synchronized list, since the handler runs on the server's threads.
        List<String> seen = new Vector<>();
        // Records the method, the path with its query and the Host header list, then answers 204
        // with length -1, meaning no body.
        http.createContext("/", e -> { seen.add(e.getRequestMethod() + e.getRequestURI() + e.getRequestHeaders().get("Host")); e.sendResponseHeaders(204, -1); e.close(); });
        http.start();
        ServerSocket socks = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // The accept loop ends when socks.close() in the finally block makes accept throw.
        daemon(() -> { while (true) { Socket c = socks.accept(); daemon(() -> relay(c)); } });
        int web = http.getAddress().getPort(), closed;
        // Binding and then closing yields a port with nothing listening, for the
        // refused-connection case.
        try (ServerSocket gone = new ServerSocket(0)) { closed = gone.getLocalPort(); }
        try {
            DeadlineSocketGuard guard = new DeadlineSocketGuard(() -> true);
            Ref.LongRef delay = new Ref.LongRef();
            Ref.IntRef port = new Ref.IntRef();
            // -1 marks that nothing has been measured yet, so a value of 0 or more shows the probe
            // ran.
            delay.element = -1;
            port.element = socks.getLocalPort();
            TrafficTask probe = new TrafficTask(delay, port, AUTH, "http://127.0.0.1:" + web + "/p?x=1", guard);
            int[] attempts = {0};
            guard.runUntilReady(() -> {
                // The first two attempts fail as LOCAL_CONNECT, so runUntilReady has to retry; the
                // check below demands exactly three attempts.
                if (++attempts[0] < 3) throw sneaky(new ReadinessException(StartupStage.LOCAL_CONNECT, 111));
                return probe.invoke();
            });
            assertTrue(attempts[0] == 3 && delay.element >= 0);
            assertEquals("[HEAD/p?x=1[127.0.0.1:" + web + "]]", seen.toString());
            Socket open = XrayConfigs.socksConnect(port.element, AUTH, "127.0.0.1", web, guard);
            // Closing the guard is expected to close the socket it handed out and to make later
            // checks fail with OWNER.
            guard.close();
            assertTrue(open.isClosed());
            assertEquals("OWNER", fails(guard::checkAlive));

            DeadlineSocketGuard second = new DeadlineSocketGuard(() -> true);
            // Same port but a wrong password, under a fresh guard because the first one is closed.
            TrafficTask wrong = new TrafficTask(delay, port, new SocksAuth(2, "user", "bad"), "http://127.0.0.1/", second);
            assertEquals("SOCKS_AUTH", fails(() -> second.runUntilReady(wrong)));
            // Without credentials the client cannot take the relay's method 2, reported as
            // SOCKS_METHOD.
            assertEquals("SOCKS_METHOD", fails(() -> XrayConfigs.socksConnect(port.element, null, "127.0.0.1", web, second)));
            // Nothing listens on closed, so the connection fails before any SOCKS exchange.
            assertEquals("LOCAL_CONNECT", fails(() -> XrayConfigs.socksConnect(closed, null, "127.0.0.1", web, second)));
            second.close();
        } finally {
            socks.close();
            http.stop(0);
        }
    }

    @Test(timeout = 20000)
    public void deadlineEndsStalledProbe() throws Exception {
        // Accepts nothing and sends nothing, so the SOCKS greeting never gets a reply.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            DeadlineSocketGuard guard = new DeadlineSocketGuard(() -> true);
            long start = System.nanoTime();
            // The guard's deadline must end the stalled handshake, reported as DEADLINE, well
            // within the seven-second bound below.
            assertEquals("DEADLINE", fails(() -> XrayConfigs.socksConnect(silent.getLocalPort(), null, "host", 80, guard)));
            assertTrue(System.nanoTime() - start < 7_000_000_000L);
            guard.close();
        }
    }
}
