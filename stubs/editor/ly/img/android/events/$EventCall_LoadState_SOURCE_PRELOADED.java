// Stand-in for the editor core's generated call interface of the event LoadState.SOURCE_PRELOADED.
package ly.img.android.events;

public interface $EventCall_LoadState_SOURCE_PRELOADED {
    interface Synchrony<T> {
        void $callEvent_LoadState_SOURCE_PRELOADED(T object, boolean isRevert);
    }
}
