// Stand-in for the support library's android.support.v4.app.Fragment: a framework Fragment.
package android.support.v4.app;

@SuppressWarnings("deprecation")
public class Fragment extends android.app.Fragment {
}
