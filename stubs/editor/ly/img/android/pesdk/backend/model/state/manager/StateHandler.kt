// Stand-in for the editor core's StateHandler: holds the state models and dispatches their events.
package ly.img.android.pesdk.backend.model.state.manager

import android.content.Context
import ly.img.android.events.`$EventAccessorMap`

class StateHandler(context: Context) {
    private val stateModels = HashMap<Class<*>, ImglyState>()
    private val eventSets = HashMap<Class<*>, `$EventSet`>()
    private val firedEvents = HashSet<String>()

    init {
        appContext = context.applicationContext
    }

    /** The one model of [type] in this editor, made and bound on first use. */
    @Synchronized
    fun <T : ImglyState> getStateModel(type: Class<T>): T = type.cast(stateModels.getOrPut(type) {
        type.getDeclaredConstructor().newInstance().also { it.stateHandler = this }
    })

    /** Registers [obj] for the events its accessor lists. */
    @Synchronized
    fun add(obj: Any) {
        val accessor = checkNotNull(`$EventAccessorMap`.classAccessorsMap[obj.javaClass]) { "No event accessor for ${obj.javaClass}" }
        eventSets.getOrPut(obj.javaClass) {
            (accessor.getDeclaredConstructor().newInstance() as `$EventSet`).also { it.initStates = firedEvents }
        }.add(obj)
    }

    /** Records [event] and calls it on every added object whose accessor lists it. */
    @Synchronized
    fun dispatch(event: String) {
        firedEvents.add(event)
        val method = "\$callEvent_" + event.replace('.', '_')
        for (set in eventSets.values.toList()) {
            if (event in set.synchronyEventNames + set.mainThreadEventNames + set.workerThreadEventNames) {
                val call = set.javaClass.getMethod(method, Any::class.java, Boolean::class.javaPrimitiveType)
                set.objects.forEach { call.invoke(set, it, false) }
            }
        }
    }

    companion object {
        /** The application, whose resources the GL shaders are read from. */
        lateinit var appContext: Context

        init {
            // The editor loads the event accessor map of each of its modules.
            Class.forName("ly.img.android.pesdk.backend.background_removal.events.\$EventAccessorMap")
        }
    }
}
