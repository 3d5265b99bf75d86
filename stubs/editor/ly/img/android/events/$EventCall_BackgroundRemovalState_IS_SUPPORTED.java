// Stand-in for the editor core's generated call interface of the event BackgroundRemovalState.IS_SUPPORTED.
package ly.img.android.events;

public interface $EventCall_BackgroundRemovalState_IS_SUPPORTED {
    interface Synchrony<T> {
        void $callEvent_BackgroundRemovalState_IS_SUPPORTED(T object, boolean isRevert);
    }
}
