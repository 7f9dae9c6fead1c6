/*
 * Single-argument callback for the VPN service, chosen by action. Actions 0 and 1 resolve a string
 * through EnvironmentResolver with the service as context and return the result. Any other action
 * stores a RoutingPreparation on the service. The argument is cast without checks, so a value of
 * the wrong type throws ClassCastException.
 */
package app.proxy;

import core.EnvironmentResolver;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ServiceCallback implements Function1 {
    public final int action;
    public final XrayVPNService service;

    public ServiceCallback(XrayVPNService service, int action) {
        this.action = action;
        this.service = service;
    }

    @Override
    public final Object invoke(Object obj) {
        int action = this.action;
        XrayVPNService xrayVPNService = this.service;
        switch (action) {
            case 0: {
                String str = (String) obj;
                return EnvironmentResolver.resolve(xrayVPNService, str);
            }
            case 1: {
                String name = (String) obj;
                return EnvironmentResolver.resolve(xrayVPNService, name);
            }
            default: {
                RoutingPreparation preparation = (RoutingPreparation) obj;
                // Replaces any earlier preparation, and a null argument is stored as it is.
                xrayVPNService.routingPreparation = preparation;
                return Unit.INSTANCE;
            }
        }
    }
}
