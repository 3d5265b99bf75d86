package ly.img.android.pesdk.backend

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
        operation.isDirty = false
        val settings = editor.getStateModel(BackgroundRemovalSettings::class.java)

        settings.toggleRemoveBackground()

        assertTrue(settings.removeBackground)
        assertTrue(operation.isDirty)
        settings.toggleRemoveBackground()
        assertFalse(settings.removeBackground)
    }
}
