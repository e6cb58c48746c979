package com.vallerix.uc.SwipeLayout;

import java.util.HashMap;
import java.util.Map;

// Keeps each row's open or closed state by its id across recycling; one row is open at a time
public class ViewBinderHelper {

    private final Map<String, Boolean> openStates = new HashMap<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();

    public void bind(final SwipeRevealLayout layout, final String id) {
        // each shown row keeps the state it was left in, closed by a tap or a swipe back too
        for (Map.Entry<String, SwipeRevealLayout> entry : layouts.entrySet()) {
            openStates.put(entry.getKey(), entry.getValue().isOpened());
        }
        // A recycled layout drops its old id, so each layout maps to only one id.
        layouts.values().remove(layout);
        layouts.put(id, layout);
        Boolean open = openStates.get(id);
        // Applied without animation so a rebound row shows its state at once.
        if (open != null && open) layout.open(false);
        else layout.close(false);
        layout.setOnOpenListener(new SwipeRevealLayout.OnOpenListener() {
            @Override
            public void onOpened(SwipeRevealLayout opened) {
                for (Map.Entry<String, SwipeRevealLayout> entry : layouts.entrySet()) {
                    // Opening one row closes any other that is open, and records only this row as
                    // open.
                    if (entry.getValue() != opened && entry.getValue().isOpened()) entry.getValue().close(true);
                    openStates.put(entry.getKey(), entry.getValue() == opened);
                }
            }
        });
    }
}
