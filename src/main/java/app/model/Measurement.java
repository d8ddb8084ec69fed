package app.model;

import app.capture.MeasureResult;

/** Lightweight model pairing a measured node with a label. */
public class Measurement {
    /** Underlying measurement payload. */
    public MeasureResult source;

    /** Label of the measurement item. */
    public String name = "";

    /**
     * Creates a measurement entry from a {@link MeasureResult}.
     *
     * @param result sampled measurement result
     * @param name   label of the item
     */
    public Measurement(MeasureResult result, String name) {
        source = result;
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Requires the exact class, so a subclass never equals a Measurement. Only the source ids
        // are compared, and name is ignored.
        if (obj == null || obj.getClass() != Measurement.class) {
            return false;
        }
        Measurement other = (Measurement) obj;
        return this.source.getId().equals(other.source.getId());
    }

    @Override
    public int hashCode() {
        // The id must parse as a decimal int, or this throws NumberFormatException. Equal ids
        // always give equal hashes.
        return Integer.parseInt(source.getId());
    }

}
