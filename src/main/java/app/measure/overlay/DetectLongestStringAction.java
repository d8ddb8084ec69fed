/*
 * Runs when subscribed: it takes the accessibility root node, builds its tree and has the
 * controller walk it at the sampled point. Afterwards, unless AppFlags.bullEyeDisabled is set, it
 * adds one neighbouring node from the controller's parentSnapshot to measureItems. Any exception
 * disables the accessibility service on Android N and later. The emitter completes in every case,
 * so the follow-up action always runs.
 */
package app.measure.overlay;

import android.os.Build;
import android.util.Log;

import app.capture.MeasureResult;
import app.config.AppFlags;
import app.model.Measurement;
import vn.lanrotor.screencapture.AccessibilityService;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

/** Walks the UI tree at the sampled point and collects parent/child measurements. */
public final class DetectLongestStringAction implements CompletableOnSubscribe {
    public final MeasureController owner;
    public final int x;
    public final int y;

    /**
     * @param owner  measure controller
     * @param x      sample pixel x
     * @param y      sample pixel y
     */
    public DetectLongestStringAction(MeasureController owner, int x,
            int y) {
        this.owner = owner;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void subscribe(CompletableEmitter emitter) {
        MeasureController controller = owner;
        try {
            MeasureResult snapshotResult =
                    AccessibilityService.instance.getRootNode();
            snapshotResult =
                    snapshotResult.buildTree(snapshotResult);
            // The drag listener clears parentSnapshot, selectedIndex and selectedPath before
            // subscribing. What they hold below was therefore set by this walk, or is still
            // cleared.
            controller.walkTree(snapshotResult, x, y, "0", null,
                    -1);
            Log.e("detect longest string", controller.selectedPath);
            if (!AppFlags.bullEyeDisabled) {
                MeasureResult.MeasureSnapshot snapshot =
                        controller.parentSnapshot;
                // At least two nodes are needed for a neighbour. Index 0 pairs with the node at
                // index 1, and any other index pairs with the node before it: selectedIndex 3
                // takes node 2. The entry is labelled with selectedPath.
                if (snapshot != null && snapshot.nodes.size() >= 2) {
                    int selectedIndex = controller.selectedIndex;
                    Measurement measurement;
                    if (selectedIndex == 0) {
                        MeasureResult child =
                                (MeasureResult) controller.parentSnapshot.nodes.get(1).value;
                        measurement =
                                new Measurement(child,
                                        controller.selectedPath);
                    } else {
                        MeasureResult leftSibling =
                                (MeasureResult) controller.parentSnapshot.nodes.get(selectedIndex - 1).value;
                        measurement =
                                new Measurement(leftSibling,
                                        controller.selectedPath);
                    }
                    controller.measureItems.add(measurement);
                }
            }
        } catch (Exception e) {
            android.accessibilityservice.AccessibilityService service =
                    AccessibilityService
                            .instance;
            // disableSelf exists only from API 24 (N), hence the version check. When instance is
            // null, the exception from the first line still lands here, and nothing is disabled.
            if (service != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                service.disableSelf();
            }
            Log.e("Test", String.valueOf(e.getLocalizedMessage()));
        }
        emitter.onComplete();
    }
}
