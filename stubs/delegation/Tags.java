// Stand-in for ConstraintTrackingWorker's log tag.
package delegation;

public final class Tags {
    public static final String TAG = "WM-ConstraintTrkngWrkr";

    private Tags() {
    }
}
