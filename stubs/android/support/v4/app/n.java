// Stand-in for the support library's Fragment under its obfuscated name android.support.v4.app.n:
// the framework fragment callbacks are handed on to the obfuscated ones.
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

@SuppressWarnings("deprecation")
public class n extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        j();
    }

    @Override
    public void onResume() {
        super.onResume();
        k();
    }

    @Override
    public void onPause() {
        super.onPause();
        l();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        h(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        m();
    }

    /** onCreate: after attach, before a(...). */
    public void d(Bundle savedInstanceState) {
    }

    /** onCreateView. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onStart. */
    public void j() {
    }

    /** onResume. */
    public void k() {
    }

    /** onPause. */
    public void l() {
    }

    /** onSaveInstanceState. */
    public void h(Bundle outState) {
    }

    /** onDestroy. */
    public void m() {
    }

    /** getArguments. */
    public Bundle b() {
        return getArguments();
    }

    /** setArguments. */
    public void b(Bundle args) {
        setArguments(args);
    }

    /** setHasOptionsMenu. */
    public void b(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    /** getActivity. */
    public Activity c() {
        return getActivity();
    }

    /** getString. */
    public String a(int resId) {
        return getString(resId);
    }
}
