package app.capture;

import android.os.Handler;
import android.os.HandlerThread;

/** One background thread with a Handler, for work kept off the main thread. */
public class BackgroundHandler {
    private static BackgroundHandler instance;
    private final Handler handler;

    private BackgroundHandler() {
        HandlerThread thread = new HandlerThread("BackgroundHandler");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized BackgroundHandler getInstance() {
        if (instance == null) {
            instance = new BackgroundHandler();
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }
}
