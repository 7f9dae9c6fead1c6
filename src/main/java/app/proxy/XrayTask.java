/*
 * Runs one of three jobs for the VPN service, chosen by action. Action 0 measures the delay to a
 * URL through the local SOCKS inbound and sends it to a ResultReceiver. Action 1 picks a free IPv4
 * host and a set of ports for a readiness SocketResponder. Any other action opens a SOCKS
 * connection to that responder. The untyped fields first and second hold each job's inputs and are
 * cast according to action.
 */
package app.proxy;

import kotlin.io.CloseableKt;
import kotlin.ResultKt;

import concurrent.Executor;

import app.model.ServiceProfile;

import app.core.NetworkAddressUtil;
import app.net.IpRange;

import app.socks.SocksAuth;

import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;
import sorting.RangeComparator;

import app.status.ConnectionState;
import app.status.ConnectionStateHolder;

import app.xray.DeadlineSocketGuard;
import xray.PortMappers;
import app.xray.XrayConfigs;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** Delay test, VPN readiness setup and local SOCKS connection, selected by {@code action}. */
public final class XrayTask implements Function0 {
    /**
     * 0 selects the delay test, 1 the readiness setup, and any other value the SOCKS connection.
     */
    public final int action;
    public final XrayVPNService service;
    /**
     * Action 0 expects a ResultReceiver and a URL string; action 1 a V2RayConfig and the base
     * JSONObject; any other action a SocketResponder and a DeadlineSocketGuard.
     */
    public final Object first;
    public final Object second;

    public XrayTask(XrayVPNService service, Object first, Object second, int action) {
        this.action = action;
        this.service = service;
        this.first = first;
        this.second = second;
    }

    /**
     * Shortcut for the readiness setup, with action fixed to 1.
     */
    public XrayTask(ServiceProfile config, XrayVPNService service, JSONObject base) {
        this.action = 1;
        this.first = config;
        this.service = service;
        this.second = base;
    }

    @Override
    public final Object invoke() {
        try {
            switch (action) {
                case 0: {
                    XrayVPNService xrayVPNService = this.service;
                    ResultReceiver receiver = (ResultReceiver) this.first;
                    String url = (String) this.second;
                    // Delay through the local SOCKS inbound, -1 on any failure.
                    Object result;
                    try {
                        // The test runs only while the core is running and the shared state is
                        // V2RAY_CONNECTED; otherwise the check throws and the outer catch takes
                        // over.
                        if (!xrayVPNService.runState.running || ConnectionStateHolder.state != ConnectionState.V2RAY_CONNECTED) {
                            throw new IllegalStateException("Check failed.");
                        }
                        ServiceProfile v2rayConfig = xrayVPNService.activeProfile;
                        if (v2rayConfig == null) {
                            throw new IllegalArgumentException("Required value was null.");
                        }
                        int socketPort = v2rayConfig.socksPort;
                        SocksAuth socksAuth = xrayVPNService.socksAuth;
                        DeadlineSocketGuard guard = new DeadlineSocketGuard(new Executor(2));
                        long measured;
                        try {
                            // Goes through the SOCKS port using the service's credentials; a throw
                            // here reaches the outer catch once the guard has been handed to CloseableKt.closeFinally.
                            measured = XrayConfigs.measureDelay(socketPort, socksAuth, url, guard);
                        } catch (Throwable e) {
                            CloseableKt.closeFinally(guard, e);
                            throw e;
                        }
                        CloseableKt.closeFinally(guard, null);
                        result = measured;
                    } catch (Throwable e) {
                        result = ResultKt.createFailure(e);
                    }
                    Long fallback = -1L;
                    long delay = ((Number) (result instanceof Result.Failure ? fallback : result)).longValue();
                    // The receiver gets code 0 and a "delay" entry whether or not the test
                    // succeeded; if the receiver is null, the value is dropped.
                    if (receiver != null) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("delay", delay);
                        receiver.send(0, bundle);
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    SocketResponder responder = null;
                    // Proxy-only configs get no readiness responder, and null is returned for
                    // them.
                    if (!((ServiceProfile) this.first).proxyOnly) {
                        JSONObject base = (JSONObject) this.second;
                        // Starts from every port the base config already uses, then adds the ports
                        // of each inbound that listens on a host, not a socket path; the set goes
                        // to the SocketResponder.
                        Set ports = CollectionsKt.toMutableSet(XrayConfigs.usedPorts(base));
                        JSONArray inbounds = base.optJSONArray("inbounds");
                        if (inbounds != null) {
                            int length = inbounds.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject inbound = inbounds.getJSONObject(i);
                                String listen = inbound.optString("listen");
                                if (!XrayConfigs.isLoopbackListen(listen) && inbound.has("port")) {
                                    Object port = inbound.get("port");
                                    ports.addAll(XrayConfigs.parsePorts(port, PortMappers.INBOUND));
                                }
                            }
                        }
                        // The fakedns entry may be one pool object, an array of pool objects, or
                        // absent; each case ends up as a list of JSONObjects in pools.
                        Object fakeDns = NetworkAddressUtil.findValue(base, "fakedns");
                        List pools;
                        if (fakeDns instanceof JSONArray) {
                            JSONArray array = (JSONArray) fakeDns;
                            IntProgression indices = RangesKt.until(0, array.length());
                            ArrayList collected = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
                            pools = collected;
                            Iterator iterator = indices.iterator();
                            while (((IntIterator) iterator).hasNext()) {
                                collected.add(array.getJSONObject(((IntIterator) iterator).nextInt()));
                            }
                        } else {
                            pools = fakeDns instanceof JSONObject ? CollectionsKt.listOf(fakeDns) : CollectionsKt.emptyList();
                        }
                        // Ranges the readiness address must stay out of.
                        ArrayList ranges = CollectionsKt.arrayListOf(new IpRange[]{new IpRange(0L, 16777215L),
                                new IpRange(2130706432L, 2147483647L), new IpRange(3758096384L, 4294967295L)});
                        IpRange fakeRange = NetworkAddressUtil.parseCidr("198.18.0.0/15");
                        Objects.requireNonNull(fakeRange);
                        ranges.add(fakeRange);
                        Iterator poolIterator = pools.iterator();
                        while (poolIterator.hasNext()) {
                            // A pool whose ipPool is not a string, or is a string that parseCidr
                            // rejects, adds no range.
                            Object pool = NetworkAddressUtil.findValue((JSONObject) poolIterator.next(), "ipPool");
                            String cidr;
                            if (pool instanceof String) {
                                cidr = (String) pool;
                            } else {
                                cidr = null;
                            }
                            if (cidr != null) {
                                IpRange poolRange = NetworkAddressUtil.parseCidr(cidr);
                                if (poolRange != null) {
                                    ranges.add(poolRange);
                                }
                            }
                        }
                        // The ranges are sorted with RangeComparator before the search; a list of
                        // zero or one range is only copied.
                        RangeComparator comparator = new RangeComparator(2);
                        List sorted;
                        if (ranges.size() <= 1) {
                            sorted = CollectionsKt.toList(ranges);
                        } else {
                            Object[] array = ranges.toArray(new Object[0]);
                            if (array.length > 1) {
                                Arrays.sort(array, comparator);
                            }
                            sorted = ArraysKt.asList(array);
                        }
                        // Searches from a preferred starting candidate first and, if that gives
                        // nothing, from a second one; setup fails only when both searches come
                        // back null.
                        Long address = NetworkAddressUtil.firstFreeAddress(sorted, 3325256705L);
                        long value;
                        if (address != null) {
                            value = address;
                        } else {
                            Long fallbackAddress = NetworkAddressUtil.firstFreeAddress(sorted, 16777217L);
                            if (fallbackAddress == null) {
                                throw new IllegalStateException("FakeDNS leaves no IPv4 address for VPN readiness");
                            }
                            value = fallbackAddress;
                        }
                        // Builds the host string from value with ByteSelector, joining four
                        // parts with dots.
                        String host = CollectionsKt.joinToString(IntProgression.Companion.fromClosedRange(3, 0, -1), ".", "", "", -1, "...", new ByteSelector(value));
                        responder = new SocketResponder(host, ports);
                    }
                    return responder;
                }
                // Connects through the local SOCKS inbound to the responder's address and its
                // socket's local port, using the guard from second; unlike the delay test, a
                // missing socksAuth is rejected here.
                default: {
                    XrayVPNService xrayVPNService = this.service;
                    ServiceProfile v2rayConfig = xrayVPNService.activeProfile;
                    if (v2rayConfig == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    int socketPort = v2rayConfig.socksPort;

                    SocksAuth socksAuth = xrayVPNService.socksAuth;
                    if (socksAuth == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }

                    SocketResponder socketResponder = (SocketResponder) this.first;
                    return XrayConfigs.socksConnect(socketPort, socksAuth, socketResponder.address, socketResponder.serverSocket.getLocalPort(), (DeadlineSocketGuard) this.second);
                }
            }
        } catch (Throwable throwable) {
            // Any throwable, checked or not, leaves invoke() unchanged.
            throw rethrow(throwable);
        }
    }

    /** Rethrows checked exceptions without declaring them. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
