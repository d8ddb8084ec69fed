// Stand-in for the ad SDK (served by no registry here): the banner view. There is no ad server, so
// a load is answered at once with a received banner, shown as a plain placeholder.
package c.k.b;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class g_2 extends TextView {
    public g_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void loadAd(b_2 listener) {
        listener.a(new a_2(), new x(c.k.b.y.m.a_2.SUCCESS, null));
    }
}
