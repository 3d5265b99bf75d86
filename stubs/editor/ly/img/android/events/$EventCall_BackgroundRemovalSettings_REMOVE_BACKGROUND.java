// Stand-in for the editor core's generated call interface of the event BackgroundRemovalSettings.REMOVE_BACKGROUND.
package ly.img.android.events;

public interface $EventCall_BackgroundRemovalSettings_REMOVE_BACKGROUND {
    interface Synchrony<T> {
        void $callEvent_BackgroundRemovalSettings_REMOVE_BACKGROUND(T object, boolean isRevert);
    }
}
