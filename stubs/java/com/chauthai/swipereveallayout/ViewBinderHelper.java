// Stand-in for SwipeRevealLayout's ViewBinderHelper (com.chauthai.swipereveallayout, not served here): keeps
// each row's open/closed state by key across RecyclerView rebinds, opens and closes rows by key, and with
// setOpenOnlyOne(true) closes the other rows when one opens.
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.Map;

public class ViewBinderHelper {
    private final Map<String, Boolean> opened = new HashMap<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    /** Ties the layout to the key and shows the key's saved state. */
    public void bind(SwipeRevealLayout layout, String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.stateListener = (l, isOpen) -> {
            if (isOpen) openLayout(id);
            else opened.put(id, false);
        };
        if (Boolean.TRUE.equals(opened.get(id))) layout.open(false);
        else layout.close(false);
    }

    public void openLayout(String id) {
        opened.put(id, true);
        SwipeRevealLayout layout = layouts.get(id);
        if (layout != null) layout.open(true);
        if (!openOnlyOne) return;
        for (Map.Entry<String, Boolean> e : opened.entrySet()) {
            if (e.getKey().equals(id) || !e.getValue()) continue;
            e.setValue(false);
            SwipeRevealLayout other = layouts.get(e.getKey());
            if (other != null) other.close(true);
        }
    }

    public void closeLayout(String id) {
        opened.put(id, false);
        SwipeRevealLayout layout = layouts.get(id);
        if (layout != null) layout.close(true);
    }
}
