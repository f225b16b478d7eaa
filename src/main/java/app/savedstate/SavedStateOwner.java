package app.savedstate;

import androidx.lifecycle.t_2;

/**
 * Implemented by owners that also expose a SavedStateRegistry.
 */
public interface SavedStateOwner extends t_2 {

    SavedStateRegistry getSavedStateRegistry();
}
