package ly.img.android.pesdk.backend.background_removal.events;

import java.util.HashMap;

import ly.img.android.pesdk.backend.operator.rox.$RoxBackgroundRemoveOperation_EventAccessor;
import ly.img.android.pesdk.backend.operator.rox.RoxBackgroundRemoveOperation;

/**
 * Class to create every EventAccessor list
 */
public final class $EventAccessorMap {

    /**
     * Aliases the shared base map, so entries put here are registered in that same map.
     */
    public static final HashMap<Class<?>, Class<?>> classAccessorsMap = ly.img.android.events.$EventAccessorMap.classAccessorsMap;

    static {
        // touch the base map so its static initialisation has run
        ly.img.android.events.$EventAccessorMap.classAccessorsMap.size();

        // Maps the operation to its accessor so its events can be dispatched.
        classAccessorsMap.put(RoxBackgroundRemoveOperation.class, $RoxBackgroundRemoveOperation_EventAccessor.class);
    }
}
