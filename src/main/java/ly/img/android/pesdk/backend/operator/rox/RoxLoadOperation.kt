/*
 * Supplies the editor's source image as a GL texture for each render request. It returns the
 * texture from sourceTextureAsRequestedOrNull when there is one, and otherwise renders the
 * requested region of a tiled source into a new render context. glSetup lazily creates the tile
 * texture and the shared preview context, then calls updateSource once the load state knows the
 * source. It also draws a square crop into the shared preview: from a source texture on every
 * request, from the tiles once for each source. The flags
 * sourceReady, hasSourceTexture, needsLoad and released carry state from one doOperation call to
 * the next.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.net.Uri
import android.opengl.GLES20
import geometry.PooledRectF
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ry.Request
import resources.R
import jx.RenderContext
import jx.Texture
import textures.TileTexture
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * A TextureProvider which returns a texture which represent the source IMage.
 */
open class RoxLoadOperation : RoxGlOperation() {

    //-----------------------------------------------------------------------------------------------------
    // region Source

    private var sourceUri: Uri? = null
    private var released: Boolean = false

    /**
     * True once an image source has been set. While it is false, non-final requests with no direct
     * source texture are flagged incomplete.
     */
    private var sourceReady = false
    private var hasSourceTexture = false
    private val previewShape: GlRect by GlOperationObjects.ThisOperation {
        GlRect()
    }

    override val estimatedMemoryConsumptionFactor = 1f

    /**
     * Set on every source switch in updateSource. It is cleared at the first successful tile
     * render, so loadState.markPreloaded runs once per source.
     */
    private var needsLoad = true

    private val loadSettings: LoadSettings by lazy { stateHandler.getStateModel(LoadSettings::class.java) }
    private val loadState: LoadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
    private val saveState: EditorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }

    override fun glSetup(): Boolean {
        var needsSetup = false
        if (!this::sourceTileTexture.isInitialized) {
            sourceTileTexture = TileTexture()
            // Tile changes trigger a re-render, except while exporting.
            sourceTileTexture.setOnChange {
                if (!saveState.isExporting) {
                    flagAsDirty()
                }
            }
            // Edge length of the preview texture in dp
            val previewSize = 72f
            // The preview edge is 72 dp in pixels, so a density of 2.5 gives a 180x180 context.
            previewTexture = RenderContext((uiDensity * previewSize).roundToInt(), (previewSize * uiDensity).roundToInt()).apply {
                applyFilter(GLES20.GL_LINEAR)
            }
        }

        // Returns true only when the source is known and updateSource has run.
        if (loadState.isSourceKnown) {
            updateSource()
            needsSetup = true
        }
        return needsSetup
    }

    private lateinit var sourceTileTexture: TileTexture

    /**
     * Render the source with given options and return it.
     *
     * @return a Texture representing the source for the requested region
     */
    override fun doOperation(requested: Request): Texture {
        val sourceTextureOrNull: Texture? = sourceTextureAsRequestedOrNull(requested)
        if (sourceTextureOrNull != null) {
            hasSourceTexture = true
            val previewRenderContext = previewTexture
            if (previewRenderContext != null) {
                val region = PooledRectF.obtain(0, 0, requested.width, requested.height)
                // For a 400x300 request, minSize is 300, and scale makes the region the centred
                // 300x300 square.
                val minSize = min(region.width(), region.height())
                region.scale(minSize, minSize, null)
                previewRenderContext.draw(
                    sourceTextureOrNull,
                    region,
                    requested.width,
                    requested.height
                )
                region.recycle()
            }

            return sourceTextureOrNull
        } else {
            // A non-final frame drawn before the source is ready is marked incomplete so that it
            // gets rendered again.
            if (!requested.isFinal && !sourceReady) {
                flagAsIncomplete()
            }
            // Runs on the switch from a direct source texture back to tiles. It recomputes
            // readiness from whether tiles have a source and the type is IMAGE.
            if (hasSourceTexture) {
                hasSourceTexture = false
                sourceReady = sourceTileTexture.hasSource() && loadState.sourceType === LoadState.SourceType.IMAGE
            }

            if (!requested.isFinal) {
                // Preview requests load the source on demand if the tile texture is still empty.
                if (!sourceTileTexture.hasSource()) {
                    updateSource()
                }
            } else if (released) {
                // Reset the release flag once a final frame is requested
                released = false
            }

            val tmpRenderContext = RenderContext.create(requested.width, requested.height)
            tmpRenderContext.applyFilter(GLES20.GL_LINEAR)

            // Passes !isFinal as the third argument. A false result means the tiles could not
            // supply the region yet.
            val sourceAvailable = sourceTileTexture.render(requested.region, tmpRenderContext, !requested.isFinal)
            if (!sourceAvailable) {
                flagAsIncomplete()
            }
            else if (needsLoad) {
                needsLoad = false
                loadState.markPreloaded()
                // The shared preview is filled once for each source, with the first region it supplies.
                val previewRenderContext = previewTexture
                if (previewRenderContext != null) {
                    val region = PooledRectF.obtain(requested.region).apply {
                        val minSize = min(width(), height())
                        scale(minSize, minSize, null)
                    }
                    sourceTileTexture.render(region, previewRenderContext, false)
                    region.recycle()
                }
            }
            // canCache is set to true for image sources in updateSource. While it stays false,
            // every render marks the operation dirty again.
            if (!canCache) {
                flagAsDirty()
            }
            return tmpRenderContext
        }
    }

    open fun updateSource() {
        // Does nothing until glSetup has created the tile texture.
        if (this::sourceTileTexture.isInitialized) {
            val currentSourceUri = loadSettings.source
            if (sourceUri != currentSourceUri) {
                sourceUri = currentSourceUri
                // Broken sources show a bundled placeholder. Video sets no tile source and keeps
                // sourceReady false. Any other type loads from loadSettings.source, with
                // isExporting passed as the second argument.
                when (loadState.sourceType) {
                    LoadState.SourceType.BROKEN -> {
                        sourceTileTexture.setSource(ImageSource.create(R.drawable.imgly_broken_or_missing_file), false)
                    }
                    LoadState.SourceType.VIDEO -> {
                        sourceReady = false
                    }
                    else -> {
                        sourceReady = true
                        sourceTileTexture.setSource(ImageSource.create(loadSettings.source), saveState.isExporting)
                        canCache = true
                    }
                }
                needsLoad = true
            }
        }
    }

    /**
     * Sets released after the base release. The flag is cleared by the next final request.
     */
    override fun onRelease() {
        super.onRelease()
        released = true
    }
    // endregion

    companion object {
        /**
         * Small preview of the source image, shared between instances.
         */
        var previewTexture: RenderContext? by GlObject.StateDelegate { null }

        fun getRenderContext(): RenderContext? = previewTexture
    }
}
