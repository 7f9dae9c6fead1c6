// Stand-in for a Flutter platform-view controller callback; d(flag) records the flag it is posted with.
package io.flutter.plugin.platform;

public class h_2 {
    public volatile boolean flag;

    public void d(boolean flag) {
        this.flag = flag;
    }
}
