package never.metki.metki.client.config.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import never.metki.metki.MetkiConfig;

/**
 * Generic container for grouping a parent widget with conditional children.
 */
public class ConditionalGroup {
    public final ConfigWidget parent;
    public final List<ConfigWidget> children = new ArrayList<>();
    private final Function<MetkiConfig, Boolean> condition;

    public ConditionalGroup(ConfigWidget parent,
            Function<MetkiConfig, Boolean> condition) {
        this.parent = parent;
        this.condition = condition;
    }

    public void addChild(ConfigWidget child) {
        children.add(child);
    }

    /** Returns true if the condition for children visibility is met. */
    public boolean isConditionMet(MetkiConfig cfg) {
        return condition.apply(cfg);
    }

    /** Counts children hidden only because they are advanced. */
    public int countHiddenAdvancedChildren(MetkiConfig cfg) {
        // Returns zero when the parent is hidden or the condition is false, since no child would
        // show anyway.
        if (!parent.shouldRender(cfg) || !isConditionMet(cfg))
            return 0;
        int count = 0;
        for (ConfigWidget child : children)
            if (child.isHiddenByAdvanced(cfg))
                count++;
        return count;
    }

    /**
     * Returns the list of visible widgets (parent + visible or animating children) for rendering. Also updates each
     * widget's isChild flag.
     */
    public List<ConfigWidget> flatten(MetkiConfig cfg) {
        List<ConfigWidget> result = new ArrayList<>();
        // Include widget if it's animating in or visible
        if (!parent.targetVisible && parent.animProgress <= 0f) return result;
        // If the parent is dropped, all children are dropped with it, whatever their own state.
        parent.isChild = false;
        result.add(parent);

        for (int i = 0; i < children.size(); i++) {
            ConfigWidget c = children.get(i);
            if (!c.targetVisible && c.animProgress <= 0f) continue;
            // Overwrites isChild each call, so a widget's flag reflects the most recent flatten.
            c.isChild = true;
            result.add(c);
        }
        return result;
    }
}
