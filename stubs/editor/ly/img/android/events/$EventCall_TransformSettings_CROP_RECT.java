// Stand-in for the editor core's generated call interface of the event TransformSettings.CROP_RECT.
package ly.img.android.events;

public interface $EventCall_TransformSettings_CROP_RECT {
    interface Synchrony<T> {
        void $callEvent_TransformSettings_CROP_RECT(T object, boolean isRevert);
    }
}
