/*
 * Handles a load outcome: a status equal to the ERROR constant is logged and passed to the
 * optional retry listener, and any other status makes the holder's view visible.
 */
package app.feedback;

import android.util.Log;
import android.view.View;

import c.k.b.x;

public class ResultCallback implements c.k.b.b_2 {

    public final View.OnClickListener retryListener;
    public final ViewHolder holder;

    public ResultCallback(ViewHolder holder, View.OnClickListener retryListener) {
        this.holder = holder;
        this.retryListener = retryListener;
    }


    @Override
    public void a(c.k.b.a_2 adBase, x adError) {
        // On error notify the retry listener, otherwise show the view
        if (adError.getStatus() == c.k.b.y.m.a_2.ERROR) {
            Log.w("SOMA", "ERROR " + adError.a());
            // Optional. onClick receives a null View, so the listener must not rely on its
            // argument.
            if (retryListener != null)
                retryListener.onClick(null);
        } else {
            holder.view.setVisibility(View.VISIBLE);
        }

    }
}
