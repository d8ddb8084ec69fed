package app.capture;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

/** One node of the accessibility tree with its screen bounds. */
public class MeasureResult {
    public final AccessibilityNodeInfo node;
    public final Rect bounds = new Rect();
    /** Depth-first number of the node in its tree, as a decimal string. */
    public String id = "0";
    /** The node's place in the tree that buildTree read. */
    public MeasureSnapshot snapshot = new MeasureSnapshot(this);

    public MeasureResult(AccessibilityNodeInfo node) {
        this.node = node;
        node.getBoundsInScreen(bounds);
    }

    public String getId() {
        return id;
    }

    /** Reads the children of root recursively, numbering the nodes depth first; returns root. */
    public MeasureResult buildTree(MeasureResult root) {
        build(root, new int[]{0});
        return root;
    }

    private static MeasureSnapshot build(MeasureResult result, int[] counter) {
        result.id = String.valueOf(counter[0]++);
        for (int i = 0; i < result.node.getChildCount(); i++) {
            AccessibilityNodeInfo child = result.node.getChild(i);
            if (child != null) {
                result.snapshot.nodes.add(build(new MeasureResult(child), counter));
            }
        }
        return result.snapshot;
    }

    /** A tree node: value is its MeasureResult, nodes are its children's snapshots. */
    public static class MeasureSnapshot {
        public final Object value;
        public final List<MeasureSnapshot> nodes = new ArrayList<>();

        public MeasureSnapshot(Object value) {
            this.value = value;
        }
    }
}
