package app.measure.overlay;

/** Sets the parent-compare flag on the overlay and rebuilds its labels. */
public final class SetCompareModeAction implements d.c.a.b.d_2 {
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
    public final void a(d.c.a.b.b_2 emitter) {
        MeasureOverlay measureView = owner;
        // Set before rebuildLabels, so the rebuild reads the new compare value.
        measureView.useLastItem = enabled;
        measureView.rebuildLabels();
        ((d.c.a.f.d.a.a_2.a_3) emitter).a();
    }
}
