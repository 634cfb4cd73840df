package provider;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/** Something that belongs to an editor and can name its StateHandler (null when it has none). */
public interface StateHandlerProvider {
  StateHandler getStateHandler();
}
