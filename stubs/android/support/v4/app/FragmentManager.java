// Stand-in for the support library's android.support.v4.app.FragmentManager: the host activity's
// framework FragmentManager.
package android.support.v4.app;

@SuppressWarnings("deprecation")
public class FragmentManager {

    final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }
}
