/*
 * A Runnable that MeasureController.hideAll posts to the background handler, so stopProjection
 * runs on that thread.
 */
package app.capture;

/** Stops the screen capture when run. */
public final class StopProjectionTask implements Runnable {
    public final ScreenCapture capture;

    public StopProjectionTask(ScreenCapture capture) {
        this.capture = capture;
    }

    @Override
    public void run() {
        capture.stopProjection();
    }
}
