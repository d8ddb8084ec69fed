package app.measure.overlay;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

/** Sets the parent-compare flag on the overlay and rebuilds its labels. */
public final class SetCompareModeAction implements CompletableOnSubscribe {
    public final MeasureOverlay owner;
    public final boolean enabled;

    /**
     * @param owner measure overlay
     * @param enabled new flag value
     */
    public SetCompareModeAction(MeasureOverlay owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public final void subscribe(CompletableEmitter emitter) {
        MeasureOverlay measureView = owner;
        // Set before rebuildLabels, so the rebuild reads the new compare value.
        measureView.useLastItem = enabled;
        measureView.rebuildLabels();
        emitter.onComplete();
    }
}
