/*
 * Draws a filter preview of the current render context, using one GL program per filter type.
 * setFilter and onDrawRequested both raise a shared atomic flag. Each frame clears to opaque
 * black, picks the LUT, duotone or plain shape program from the filter's runtime type, attaches it
 * to one textured rectangle, then draws and releases it. The LUT image is uploaded again only on a
 * LUT frame that follows a raised flag.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet
import drawprograms.GlProgramShapeDraw
import filterprograms.GlProgram3DLut
import filterprograms.GlProgramDuoTone
import filters.DuoToneFilter
import filter.FilterModel
import filters.LutFilter
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.ShapeMode
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUITextureView
import jx.GlImageTexture
import java.util.concurrent.atomic.AtomicBoolean

open class FilterPreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ImgLyUITextureView(context, attrs, defStyleAttr) {
    /**
     * Raised on the UI side and cleared here by compareAndSet, so a raised flag leads to one LUT
     * upload on the next LUT frame.
     */
    private val redrawRequested = AtomicBoolean(false)
    private val shape by Holder { GlRect(ShapeMode.TEXTURE_COORD, true) }
    private val lutProgram by Holder { GlProgram3DLut() }
    private val duoToneProgram by Holder { GlProgramDuoTone() }
    private val shapeDrawProgram by Holder { GlProgramShapeDraw() }
    private val lutTexture by Holder { GlImageTexture().apply { setWrapParams(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE) } }
    private var filter: FilterModel? = null

    override fun onDrawRequested(): Boolean {
        redrawRequested.set(true)
        return true
    }

    override fun onDrawFrame() {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        // Copied to a local so the type checks and smart casts below all see one value, even if
        // setFilter runs meanwhile.
        val filter = filter
        val context = RoxLoadOperation.getRenderContext()
        // Without a render context, nothing is drawn beyond the black clear.
        if (context != null) {
            if (filter is LutFilter) {
                if (redrawRequested.compareAndSet(true, false)) {
                    lutTexture.upload(filter.lutImage)
                }
                // The program is made current with the context's matrix before it is attached and
                // before its setters are called.
                lutProgram.use(context.matrix)

                // Set up the shape and apply the image program onto it
                shape.attachProgram(lutProgram)
                lutProgram.setLutTexture(lutTexture)
                lutProgram.setLutSize(filter.lutSize)
                lutProgram.setLutOffset(filter.lutOffset)
                lutProgram.setIntensity(1.0f)
                lutProgram.setLutScale(filter.lutScale)
                lutProgram.applyRenderContext(context)
                shape.draw()
                shape.release()
            } else
                if (filter is DuoToneFilter) {
                    duoToneProgram.use(context.matrix)
                    // Set up the shape and apply the image program onto it
                    shape.attachProgram(duoToneProgram)

                    duoToneProgram.setOffset(0f)
                    duoToneProgram.applyRenderContext(context)
                    duoToneProgram.setDarkColor(filter.darkColor)
                    duoToneProgram.setLightColor(filter.lightColor)

                    // Render the shape
                    shape.draw()
                    shape.release()
                } else {
                    shapeDrawProgram.use(context.matrix)

                    // Set up the shape and apply the image program onto it
                    shape.attachProgram(shapeDrawProgram)
                    shapeDrawProgram.applyRenderContext(context)
                    shape.draw()
                    shape.release()
                }
        }

        // Posted to the view's message queue, so the next redraw runs outside this frame callback.
        if (needsRedraw()) {
            post { redraw() }
        }
    }

    open fun setFilter(filter: FilterModel) {
        this.filter = filter
        redrawRequested.set(true)
    }
}
