/*
 * Sends state events to a RoxBackgroundRemoveOperation. Changes to removal support, the removal
 * setting and the crop rect mark the operation dirty, and a preloaded source calls sourceUpdated.
 * All four events are listed as synchrony events, and the main-thread and worker-thread lists are
 * empty. When an operation is added, events already recorded in initStates are applied once so the
 * new object catches up.
 */
package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import ly.img.android.events.$EventCall_BackgroundRemovalSettings_REMOVE_BACKGROUND;
import ly.img.android.events.$EventCall_BackgroundRemovalState_IS_SUPPORTED;
import ly.img.android.events.$EventCall_LoadState_SOURCE_PRELOADED;
import ly.img.android.events.$EventCall_TransformSettings_CROP_RECT;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

/**
 * Event accessor for the RoxBackgroundRemoveOperation class.
 *
 * @see ly.img.android.pesdk.backend.operator.rox.RoxBackgroundRemoveOperation
 */
@Deprecated
public class $RoxBackgroundRemoveOperation_EventAccessor extends $EventSet
    implements
    $EventCall_BackgroundRemovalState_IS_SUPPORTED.Synchrony<RoxBackgroundRemoveOperation>,
    $EventCall_BackgroundRemovalSettings_REMOVE_BACKGROUND.Synchrony<RoxBackgroundRemoveOperation>,
    $EventCall_LoadState_SOURCE_PRELOADED.Synchrony<RoxBackgroundRemoveOperation>,
    $EventCall_TransformSettings_CROP_RECT.Synchrony<RoxBackgroundRemoveOperation> {

  /**
   * There is one name for each $callEvent_ method below, and each uses the Owner.EVENT form that
   * add checks in initStates.
   */
  @NonNull
  private static final String[] synchronyEventNames = new String[]{
      "BackgroundRemovalState.IS_SUPPORTED",
      "BackgroundRemovalSettings.REMOVE_BACKGROUND",
      "LoadState.SOURCE_PRELOADED",
      "TransformSettings.CROP_RECT",
  };

  @NonNull
  private static final String[] mainThreadEventNames = new String[]{
      // currently empty
  };

  @NonNull
  private static final String[] workerThreadEventNames = new String[]{
      // currently empty
  };

  @Override
  public synchronized void add(Object rawObject) {
    // The cast assumes this accessor receives only RoxBackgroundRemoveOperation objects; any other
    // type throws ClassCastException.
    RoxBackgroundRemoveOperation object = (RoxBackgroundRemoveOperation) rawObject;
    super.add(object);

    // Any one of the three dirtying events causes a single flagAsDirty call, even when several of
    // them are present.
    if (initStates.contains("BackgroundRemovalSettings.REMOVE_BACKGROUND") ||
        initStates.contains("TransformSettings.CROP_RECT") ||
        initStates.contains("BackgroundRemovalState.IS_SUPPORTED")) {
      object.flagAsDirty();
    }

    // This check is separate from the one above, so one add can both flag the object dirty and
    // call sourceUpdated.
    if (initStates.contains("LoadState.SOURCE_PRELOADED")) {
      object.sourceUpdated();
    }

  }

  @NonNull
  public String[] getSynchronyEventNames() {
    return synchronyEventNames;
  }

  @NonNull
  public String[] getMainThreadEventNames() {
    return mainThreadEventNames;
  }

  @NonNull
  public String[] getWorkerThreadEventNames() {
    return workerThreadEventNames;
  }

  @Override
  public void $callEvent_BackgroundRemovalState_IS_SUPPORTED(@NonNull RoxBackgroundRemoveOperation object, boolean isRevert) {
    // isRevert is ignored here, so applying or reverting the event both mark the operation dirty.
    object.flagAsDirty();
  }

  @Override
  public void $callEvent_BackgroundRemovalSettings_REMOVE_BACKGROUND(@NonNull RoxBackgroundRemoveOperation object, boolean isRevert) {
    object.flagAsDirty();
  }

  @Override
  public void $callEvent_LoadState_SOURCE_PRELOADED(@NonNull RoxBackgroundRemoveOperation object, boolean isRevert) {
    object.sourceUpdated();
  }

  @Override
  public void $callEvent_TransformSettings_CROP_RECT(@NonNull RoxBackgroundRemoveOperation object, boolean isRevert) {
    object.flagAsDirty();
  }
}
