/*
 * A Runnable built with a button and its new text. When run, it sets the text and enables the
 * button again. It touches a view, so it has to run on the main thread.
 */
package app.home;

import com.google.android.material.button.MaterialButton;

import vn.dordera.ui.home.HomeFragment;

/** Posted by HomeFragment.updateCaptureButton: shows the new text and enables the button again. */
public final class CountdownRunnable implements Runnable {
    public final HomeFragment fragment;
    public final MaterialButton button;
    public final String text;

    public CountdownRunnable(HomeFragment fragment, MaterialButton button, String text) {
        this.fragment = fragment;
        this.button = button;
        this.text = text;
    }

    @Override
    public void run() {
        button.setText(text);
        button.setEnabled(true);
    }
}
