/*
 * Replaces the overlay's pending items with the given list and gathers those labelled with the
 * selected key into compareItems. It then rebuilds the labels with a pixel scale taken from the
 * unit preference. AppFlags.bullEyeDisabled decides how much of the old compareItems survives, how
 * many matches are taken and whether a neighbour is added.
 */
package app.measure.overlay;

import java.util.List;

import app.config.AppFlags;
import app.geometry.PrefsStore;
import app.model.Measurement;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

/** Rebuilds the overlay's compare items for the selected key. */
public final class UpdateItemListAction implements CompletableOnSubscribe {
    public final MeasureOverlay owner;
    public final String selectedKey;
    public final List items;

    /**
     * @param owner measure overlay
     * @param selectedKey selected label
     * @param items measurement items
     */
    public UpdateItemListAction(MeasureOverlay owner, String selectedKey,
            List items) {
        this.owner = owner;
        this.selectedKey = selectedKey;
        this.items = items;
    }

    @Override
    public final void subscribe(CompletableEmitter emitter) {
        MeasureOverlay view = owner;
        // With the flag set, a list of two or three keeps only its last item, so [a, b, c] becomes
        // [c]. Lists of other sizes are left as they are. Without the flag the list starts empty.
        if (AppFlags.bullEyeDisabled) {
            if (view.compareItems.size() == 2) {
                view.compareItems.remove(0);
            } else if (view.compareItems.size() == 3) {
                view.compareItems.remove(0);
                view.compareItems.remove(0);
            }
        } else {
            view.compareItems.clear();
        }
        int startIndex = -1;
        view.pendingItems.clear();
        view.lastLabel = selectedKey;
        view.pendingItems.addAll(items);
        int index = 0;
        while (true) {
            if (index >= view.pendingItems.size()) {
                break;
            }
            Measurement item =
                    (Measurement) view.pendingItems.get(index);
            // Items match by name only. With the flag set, the first match ends the loop;
            // otherwise every match is added in list order.
            if (item.name.equals(view.lastLabel)) {
                if (startIndex == -1) {
                    startIndex = index;
                }
                view.compareItems.add(item);
                if (AppFlags.bullEyeDisabled) {
                    break;
                }
            }
            ++index;
        }
        // Also adds the item just before the first match as its comparison partner, when there is one.
        if (view.pendingItems.size() > 1 && startIndex > 0 && !AppFlags.bullEyeDisabled) {
            view.compareItems.add(
                    (Measurement) view.pendingItems.get(startIndex - 1));
        }
        // When PREF_UNIT_SELECTED is true the scale is 1.0. Otherwise it is the overlay's density,
        // such as 2.75.
        view.pixelsPerUnit =
                PrefsStore.getInstance().getValue("PREF_UNIT_SELECTED", Boolean.class, false)
                        ? 1.0f : view.density;
        view.rebuildLabels();
        emitter.onComplete();
    }
}
