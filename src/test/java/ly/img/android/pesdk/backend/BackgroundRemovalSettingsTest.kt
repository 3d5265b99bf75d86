/*
 * Checks BackgroundRemovalSettings: toggling flips removeBackground and marks the registered
 * operation dirty, and the flag survives both a parcel round trip and a clone, with the clone
 * keeping its own value.
 */
package ly.img.android.pesdk.backend

import android.os.Parcel
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackgroundRemovalSettingsTest {

    @Test
    fun toggleStoresTheFlagAndFlagsTheOperationDirty() {
        val editor = newEditor()
        val operation = editor.addOperation()
        // A newly added operation starts dirty, so this reset means the check below passes only if
        // the toggle itself set the flag.
        operation.isDirty = false
        val settings = editor.getStateModel(BackgroundRemovalSettings::class.java)

        settings.toggleRemoveBackground()

        assertTrue(settings.removeBackground)
        assertTrue(operation.isDirty)
        settings.toggleRemoveBackground()
        assertFalse(settings.removeBackground)
    }

    @Test
    fun parcelAndCloneKeepTheFlag() {
        val settings = BackgroundRemovalSettings().apply { removeBackground = true }
        val parcel = Parcel.obtain()
        settings.writeToParcel(parcel, 0)
        // Rewinds the parcel so the creator reads from the first written byte.
        parcel.setDataPosition(0)
        assertTrue(BackgroundRemovalSettings.CREATOR.createFromParcel(parcel).removeBackground)

        val copy = settings.clone() as BackgroundRemovalSettings
        assertTrue(copy.removeBackground)
        // Changing the copy must leave the original true, so the two do not share the value.
        copy.removeBackground = false
        assertTrue(settings.removeBackground)
    }
}
