/*
 * SOCKS5 credentials for the local inbound: the method byte (2 = username/password) with the user
 * name and password sent in the authentication stage.
 */
package app.socks;

public final class SocksAuth {
    public final int method;
    public final String user;
    public final String password;

    public SocksAuth(int method, String user, String password) {
        this.method = method;
        this.user = user;
        this.password = password;
    }

    @Override
    public final String toString() {
        return "SocksAuth(method=" + this.method + ", user=<private>, password=<private>)";
    }
}
