/*
 * A VPN profile as sent by the app and kept in the encrypted store: the Xray config JSON, the local
 * SOCKS port, the options JSON and the notification icon. Serializable for the "V2RAY_CONFIG"
 * extra and JSON-encodable for the store.
 */
package app.model;

import java.io.Serializable;

public final class ServiceProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    public String remark;
    public String config;
    public int socksPort;
    public boolean proxyOnly;
    public boolean temporary;
    public String options;
    public int iconResId;
    public String iconName = "ic_launcher";
    public String iconDefType = "mipmap";

    public ServiceProfile() {
    }

    public ServiceProfile(String remark, String config, int socksPort) {
        this.remark = remark;
        this.config = config;
        this.socksPort = socksPort;
    }

    public final ServiceProfile copy() {
        ServiceProfile copy = new ServiceProfile(remark, config, socksPort);
        copy.proxyOnly = proxyOnly;
        copy.temporary = temporary;
        copy.options = options;
        copy.iconResId = iconResId;
        copy.iconName = iconName;
        copy.iconDefType = iconDefType;
        return copy;
    }

    @Override
    public final String toString() {
        return "ServiceProfile(remark=" + remark + ", socksPort=" + socksPort + ", proxyOnly=" + proxyOnly + ", temporary=" + temporary + ")";
    }
}
