package ly.img.android.pesdk.backend

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.google.mlkit.common.internal.MlKitInitProvider
import kotlin.concurrent.thread
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxBackgroundRemoveOperation
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

private var mlKitStarted = false

/** Starts ML Kit as Android does from the manifest, once a run as it keeps its context. */
fun startMlKit() {
    if (!mlKitStarted) Robolectric.setupContentProvider(MlKitInitProvider::class.java)
    mlKitStarted = true
}

/** The editor's part: ML Kit started and a StateHandler. */
fun newEditor(): StateHandler {
    startMlKit()
    return StateHandler(RuntimeEnvironment.getApplication())
}

/** Adds the operation as the editor does. */
fun StateHandler.addOperation() = RoxBackgroundRemoveOperation().also {
    it.stateHandler = this
    add(it)
}

/** A black image, with a white disc of [radius] in the middle when that is above 0. */
fun figure(radius: Float, size: Int = 256): Bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply {
    eraseColor(Color.BLACK)
    Canvas(this).drawCircle(size / 2f, size / 2f, radius, Paint().apply { color = Color.WHITE })
}

/** Runs [block] off the main thread, as the editor's renderer does, and waits for it. */
fun <T> onWorker(block: () -> T): T {
    var result: Result<T>? = null
    thread { result = runCatching(block) }.join()
    return result!!.getOrThrow()
}
