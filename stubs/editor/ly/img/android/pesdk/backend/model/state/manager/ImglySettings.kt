// Stand-in for the editor core's ImglySettings: a state model whose values are parcelled and cloned.
package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import kotlin.reflect.KProperty
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

abstract class ImglySettings(parcel: Parcel?) : ImglyState(), Parcelable, Cloneable {
    private var values = HashMap<String, Any?>().also { parcel?.readMap(it, javaClass.classLoader) }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeMap(values)

    /** A copy with its own values, bound to no editor. */
    public override fun clone(): Any = (super.clone() as ImglySettings).also {
        it.values = HashMap(values)
        it.stateHandler = null
    }

    abstract fun isAllowedWithLicensed(): Boolean

    /** A setting's value, kept in the settings under the property's name; a change fires [events]. */
    @Suppress("UNUSED_PARAMETER")
    class ValueImp<T>(
        owner: ImglySettings,
        private val default: T,
        type: Class<T>,
        revertStrategy: RevertStrategy,
        revertible: Boolean,
        private val events: Array<String>?,
        a: Any?, b: Any?, c: Any?, d: Any?, e: Any?
    ) {
        @Suppress("UNCHECKED_CAST")
        operator fun getValue(thisRef: ImglySettings, property: KProperty<*>): T =
            if (property.name in thisRef.values) thisRef.values[property.name] as T else default

        operator fun setValue(thisRef: ImglySettings, property: KProperty<*>, value: T) {
            val old = getValue(thisRef, property)
            thisRef.values[property.name] = value
            if (old != value) events?.forEach(thisRef::dispatchEvent)
        }
    }
}
