/*
 * Holds one boolean background-removal flag in a parcelable settings object. The flag is backed by
 * ValueImp, which is given a false default, a primitive revert strategy and the REMOVE_BACKGROUND
 * event name. The toggle method writes through that same property, and CREATOR rebuilds instances
 * from a Parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.annotations.ImglyEvents
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Stores the background removal setting.
 */
open class BackgroundRemovalSettings @JvmOverloads constructor(
    parcel: Parcel? = null
) : ImglySettings(parcel) {

    /**
     * True if the background should be removed.
     */
    var removeBackground: Boolean by ImglySettings.ValueImp(
        this,
        false,
        Boolean::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(Event.REMOVE_BACKGROUND),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Returns true without any check, and is final so subclasses cannot change it.
     */
    final override fun isAllowedWithLicensed(): Boolean {
        return true
    }

    @ImglyEvents
    object Event {
        /**
         * Prefixes each event name, so REMOVE_BACKGROUND becomes
         * "BackgroundRemovalSettings.REMOVE_BACKGROUND".
         */
        private const val CLASS = "BackgroundRemovalSettings"

        const val STATE_REVERTED = "$CLASS.STATE_REVERTED"

        /**
         * Fired when the remove background flag changes.
         */
        const val REMOVE_BACKGROUND = "$CLASS.REMOVE_BACKGROUND"
    }

    override fun clone(): Any {
        return super.clone()
    }

    fun toggleRemoveBackground() {
        // Writes through the delegated setter, just like a direct assignment.
        removeBackground = !removeBackground
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BackgroundRemovalSettings> = object : Parcelable.Creator<BackgroundRemovalSettings> {
            // Passes the parcel to the constructor, whose null default is used for fresh
            // instances.
            override fun createFromParcel(source: Parcel) = BackgroundRemovalSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<BackgroundRemovalSettings>(size)
        }
    }
}
