/*
 * Stand-in for Butter Knife's ButterKnife class (version 7 is not usable with this support
 * library, 8+ needs AndroidX): only the view lookup the app calls.
 */
package butterknife;

import android.view.View;

public final class ButterKnife {

    private ButterKnife() {
    }

    /**
     * Finds a child view by id, typed as the caller's variable.
     */
    public static <T extends View> T findById(View view, int id) {
        return view.findViewById(id);
    }
}
