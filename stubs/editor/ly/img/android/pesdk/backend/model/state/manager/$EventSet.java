// Stand-in for the editor core's $EventSet: the added objects of one class and the events they take.
package ly.img.android.pesdk.backend.model.state.manager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class $EventSet {

    /** The events fired so far, which the StateHandler shares with every set. */
    public Set<String> initStates = new HashSet<>();

    public final List<Object> objects = new CopyOnWriteArrayList<>();

    public synchronized void add(Object object) {
        objects.add(object);
    }

    public abstract String[] getSynchronyEventNames();

    public abstract String[] getMainThreadEventNames();

    public abstract String[] getWorkerThreadEventNames();
}
