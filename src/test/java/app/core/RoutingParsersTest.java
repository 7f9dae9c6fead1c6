/*
 * Checks routing parsers and address helpers. RoutingSelectionParser reads and writes the
 * source-inbound index and the default outbound tag. InboundConfigParser builds a managed-inbound
 * result whose metadata records a SHA-256 of the config and the chosen indices, and each bad input
 * yields its own RoutingFailure. NetworkAddressUtil parses IPv4 CIDR into IpRange, finds the first
 * free address among sorted ranges, and looks up JSON keys regardless of case. Configs are written
 * with single quotes and passed through q before use.
 */
package app.core;

import static java.nio.charset.StandardCharsets.UTF_8;
import static app.xray.XrayConfigsTest.fails;
import static app.xray.XrayConfigsTest.q;
import static org.junit.Assert.*;

import app.inbound.ManagedInboundResult;
import app.net.IpRange;
import app.proxy.RoutingFailure;
import app.proxy.RoutingPreparation;
import app.routing.Settings;
import app.xray.XrayConfigsTest.Body;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;
import sorting.RangeComparator;

public class RoutingParsersTest {
    static final RoutingSelectionParser P = RoutingSelectionParser.INSTANCE;
    static final Settings NONE = new Settings(null, null);
    /**
     * Inbound 1 is the managed one, with its tag under the key Tag, a local listen address and one
     * password account; routing rules 0 and 1 are what the guard indices point at.
     */
    static final String CONFIG = "{'inbounds':[{'tag':'in','protocol':'http'},{'Tag':'managed','protocol':'socks','listen':'127.0.0.1','port':10808,"
            + "'settings':{'auth':'password','accounts':[{'user':'u','pass':'p'}]}}],'outbounds':[{'tag':'proxy'},{'tag':'direct'}],"
            + "'routing':{'rules':[{'inboundTag':['in'],'outboundTag':'proxy'},{'inboundTag':'a,b','outboundTag':'direct','balancerTag':''}]}}";

    /**
     * The guards are copied into a mutable ArrayList, and the config is passed as its UTF-8 bytes
     * after q.
     */
    static ManagedInboundResult build(String config, int index, Settings routing, Integer source, Integer... guards) {
        return InboundConfigParser.buildManagedInboundResult(q(config).getBytes(UTF_8), index, "managed", "u", routing, source, new ArrayList<>(Arrays.asList(guards)));
    }

    static void rejects(RoutingFailure failure, Body body) {
        assertEquals("Invalid native routing metadata: " + failure, fails(body));
    }

    @Test
    public void routingSelection() {
        assertEquals(new Settings(2, "direct"), P.fromJson(q("{'sourceInboundIndex':2,'defaultOutboundTag':'direct'}"), false));
        // An empty default tag counts as absent, and whitespace around the object is allowed.
        assertEquals(NONE, P.fromJson(q(" {'defaultOutboundTag':''} "), false));
        assertNull(P.fromJson(null, false));
        // Refused: a negative or string index, an unknown key, a non-string tag, an array, and
        // trailing content after the object; with the flag true even an empty object is refused.
        for (String bad : new String[]{"{'sourceInboundIndex':-1}", "{'sourceInboundIndex':'1'}", "{'other':1}", "{'defaultOutboundTag':3}", "[]", "{} {}"})
            assertEquals(bad, "Invalid VPN routing selection", fails(() -> P.fromJson(q(bad), false)));
        assertEquals("Invalid VPN routing selection", fails(() -> P.fromJson("{}", true)));
        Map<String, Object> map = new HashMap<>();
        map.put("sourceInboundIndex", 5L);
        map.put("defaultOutboundTag", JSONObject.NULL);
        assertEquals(q("{'sourceInboundIndex':5}"), P.toJson(map, false));
        // Three billion is over the int maximum 2147483647, so it is refused.
        map.put("sourceInboundIndex", 3_000_000_000L);
        assertEquals("Invalid VPN routing selection", fails(() -> P.toJson(map, false)));
        assertNull(P.toJson(null, true));
    }

    @Test
    public void managedInboundMetadata() throws Exception {
        Settings routing = new Settings(0, "direct");
        ManagedInboundResult result = build(CONFIG, 1, routing, 0, 1, 0);
        // BigInteger(1, digest) reads the digest as positive, and %064x pads it back to 64 hex
        // digits when it starts with zero bytes.
        String sha = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(q(CONFIG).getBytes(UTF_8))));
        assertEquals(sha, result.sourceSha256Hex);
        assertEquals(q("{'version':1,'source_sha256':'" + sha + "','managed_inbound_index':1,'managed_inbound_tag':'managed','auth_user':'u',"
                + "'guard_rule_indices':[1,0],'source_inbound_index':0,'default_outbound_tag':'direct'}"), new String(result.metadataBytes, UTF_8));
        ArrayList<Integer> guards = new ArrayList<>(Arrays.asList(1, 0));
        RoutingPreparation preparation = new RoutingPreparation(routing, 1, "managed", null, guards);
        // Clearing the list afterwards leaves preparation.rules as [1, 0], so the preparation
        // holds its own list.
        guards.clear();
        assertEquals(Arrays.asList(1, 0), preparation.rules);
        assertEquals("NativeRoutingPreparation(<private>)", preparation.toString());

        // Failures in order: trailing text, a non-local listen address, another inbound also
        // tagged managed, a source index pointing at the managed inbound, an unknown default
        // outbound, a guard index past the two rules, a guard rule with a webhook field, and a
        // guard rule with an empty inbound tag.
        rejects(RoutingFailure.MALFORMED_CONFIGURATION, () -> build(CONFIG + " x", 1, NONE, null));
        rejects(RoutingFailure.INVALID_MANAGED_INBOUND, () -> build(CONFIG.replace("127.0.0.1", "0.0.0.0"), 1, NONE, null));
        rejects(RoutingFailure.INVALID_MANAGED_INBOUND, () -> build(CONFIG.replace("'in'", "'managed'"), 1, NONE, null));
        rejects(RoutingFailure.INVALID_SOURCE_INBOUND, () -> build(CONFIG, 1, new Settings(1, null), 1));
        rejects(RoutingFailure.INVALID_DEFAULT_OUTBOUND, () -> build(CONFIG, 1, new Settings(null, "missing"), null));
        rejects(RoutingFailure.INVALID_GUARD_RULES, () -> build(CONFIG, 1, NONE, null, 2));
        rejects(RoutingFailure.INVALID_GUARD_RULES, () -> build(CONFIG.replace("'balancerTag':''", "'webhook':{}"), 1, NONE, null, 1));
        rejects(RoutingFailure.INVALID_GUARD_RULES, () -> build(CONFIG.replace("['in']", "['']"), 1, NONE, null, 0));
    }

    @Test
    public void addresses() throws Exception {
        assertEquals(new IpRange(3323068416L, 3323199487L), NetworkAddressUtil.parseCidr("198.18.0.0/15"));
        assertEquals(new IpRange(167772160L, 184549375L), NetworkAddressUtil.parseCidr("10.1.2.3/8"));
        // IPv6 yields null rather than a failure.
        assertNull(NetworkAddressUtil.parseCidr("fd00::/8"));
        for (String bad : new String[]{"10.0.0/8", "10.0.0.256/8", "10.0.0.0/33", "10.0.0.0"})
            assertNotNull(fails(() -> NetworkAddressUtil.parseCidr(bad)));
        List<IpRange> used = new ArrayList<>(Arrays.asList(new IpRange(400, 499), new IpRange(200, 299), new IpRange(100, 199)));
        // Sorting gives 100-199, 200-299, 400-499; the comparator's argument 2 plays no part in
        // the order.
        used.sort(new RangeComparator(2));
        // From 150: inside 100-199, so on to 200, inside 200-299, so on to 300, which is free; 50
        // lies in no range and is returned as is.
        assertEquals(Long.valueOf(300), NetworkAddressUtil.firstFreeAddress(used, 150));
        assertEquals(Long.valueOf(50), NetworkAddressUtil.firstFreeAddress(used, 50));
        // The range runs to 4294967295, the last 32-bit address, so nothing past the start is
        // free.
        assertNull(NetworkAddressUtil.firstFreeAddress(Collections.singletonList(new IpRange(3758096000L, 4294967295L)), 3758096001L));
        JSONObject dns = new JSONObject(q("{'FakeDns':[1],'other':2}"));
        // Keys match regardless of case, and two keys differing only in case are refused as
        // ambiguous.
        assertEquals("[1]", NetworkAddressUtil.findValue(dns, "fakedns").toString());
        assertNull(NetworkAddressUtil.findValue(dns, "ipPool"));
        assertEquals("Ambiguous FakeDNS fields", fails(() -> NetworkAddressUtil.findValue(new JSONObject(q("{'ipPool':1,'IPPOOL':2}")), "ipPool")));
    }
}
