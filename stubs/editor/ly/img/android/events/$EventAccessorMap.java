// Stand-in for the editor core's generated map from each class to its event accessor.
package ly.img.android.events;

import java.util.HashMap;

public final class $EventAccessorMap {
    public static final HashMap<Class<?>, Class<?>> classAccessorsMap = new HashMap<>();
}
