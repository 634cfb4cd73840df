/*
 * Renders a focus blur (radial, linear, mirrored or gaussian) over the source image, or passes the
 * source through when focus is off. doOperation reads the focus, transform and stage state and
 * calls renderMipMap, which fills sourceVirtualMipMapTexture with halved copies of the requested
 * region, each padded by a blur border. It then hands off to one blur method. Each blur method
 * runs two passes: the first draws from the source levels into matching levels of
 * preStepVirtualMipMapTexture, and the second draws from those levels into frameBufferTexture,
 * which doOperation returns. renderMipMap has to run before any blur method, because the blur
 * methods take level sizes and shader level counts from the source texture's fields.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import jx.GlVirtualMipMapTexture
import jx.GlVirtualMipMapTexture.MipMapRequest
import jx.RenderContext
import jx.Texture
import geometry.PooledRectF
import geometry.TransformMatrix
import kotlin.math.ceil
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.utils.ScaleContext
import ry.Request
import ry.RenderRequest
import py.GlProgramGaussianBlur
import py.GlProgramLinearBlur
import py.GlProgramMirroredBlur
import py.GlProgramRadialBlur

/**
 * Focus operation calculates mip maps of the source texture.
 *
 * For each type of focus and blur a special blur effect is calculated.
 * - The [FocusSettings.FocusMode.LINEAR] and [FocusSettings.FocusMode.MIRRORED] effect
 * are rendered by using [GlProgramLinearBlur] and [GlProgramMirroredBlur].
 * The Effect is calculated via the protected [applyLinearBlur] and [applyMirroredBlur].
 * - The [FocusSettings.FocusMode.RADIAL] is rendered over [GlProgramRadialBlur].
 * The Effect is calculated via the protected [applyRadialBlur].
 * - The [FocusSettings.FocusMode.GAUSSIAN] is rendered over [GlProgramGaussianBlur].
 * The Effect is calculated via the protected [applyGaussianBlur].
 *
 * @see [GlProgramRadialBlur]
 * @see [GlProgramLinearBlur]
 * @see [GlProgramMirroredBlur]
 * @see [GlProgramGaussianBlur]
 * @see [EditorShowState]
 * @see [TransformSettings]
 * @see [FocusSettings]
 *
 */
open class RoxFocusOperation: RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor = 2.0f

    /**
     * Radial shader program.
     */
    private val radialBlurProgram by GlSetup.SetupInit { GlProgramRadialBlur() }
    /**
     * Linear shader program.
     */
    private val linearBlurProgram by GlSetup.SetupInit { GlProgramLinearBlur() }

    /**
     * Mirrored shader program.
     */
    private val mirroredBlurProgram by GlSetup.SetupInit { GlProgramMirroredBlur() }

    /**
     * Gaussian shader program.
     */
    private val gaussianBlurProgram by GlSetup.SetupInit { GlProgramGaussianBlur() }

    // Texture used for requesting the current source image
    private val sourceVirtualMipMapTexture by GlSetup.SetupInit { GlVirtualMipMapTexture() }

    // Temporary texture also usable as a source texture.
    private val preStepVirtualMipMapTexture by GlSetup.SetupInit { GlVirtualMipMapTexture() }

    // Texture for the final result
    private val frameBufferTexture by GlSetup.SetupInit {
        // A single render target with linear filtering. renderMipMap resizes it to the request
        // size and each blur method's second pass draws into it. doOperation returns this same
        // object, so its contents are replaced on the next call.
        RenderContext().apply { setGlTextureParams(GLES20.GL_LINEAR) }
    }

    // Provides the moment state of the editor show state
    private val showState: EditorShowState by lazy(EditorShowStateProvider(this))

    // Provides the moment state of the focus settings
    private val focusSettings: FocusSettings by lazy(FocusSettingsProvider(this))

    // Provides the moment state of the transform state model
    private val transformSettings: TransformSettings by lazy(TransformSettingsProvider(this))

    // Pre allocated temporary rect
    private val tempRect = PooledRectF.obtain()

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override fun doOperation(requested: Request): Texture {
        // Read once, so the pass-through check and the dispatch below see the same mode.
        val focusMode = focusSettings.focusMode

        // With focus off no mip maps are built. The request is copied into a pooled RenderRequest,
        // the source is fetched unchanged, and the copy is recycled before returning.
        if (focusMode == FocusSettings.FocusMode.NO_FOCUS) {
            val renderRequest = RenderRequest.obtainFrom(requested)
            val result = requestSourceAsTexture(renderRequest)
            renderRequest.recycle()
            return result
        }

        // tempRect now holds the stage rectangle, which feeds the mip map steps, the intensity base
        // below and the setupRegion call in each blur method.
        tempRect.set(showState.stageRect)

        // Fills sourceVirtualMipMapTexture and sizes frameBufferTexture to the request. Every blur
        // method below reads the level layout it leaves in the source texture's fields.
        renderMipMap(requested)

        val scaleContext = ScaleContext.obtain()

        // The transformation is pooled: ScaleContext consumes it here and it is recycled straight
        // after, so it must not be used past this point.
        val transformation = transformSettings.getTransformation()
        scaleContext.setTransformation(transformation, tempRect.width(), tempRect.height())
        transformation.recycle()

        // The blur methods read these focus values back as scaleContext.focusX, focusY,
        // focusRadius, gradientRadius and focusAngle.
        scaleContext.setFocus(
            focusSettings.focusX,
            focusSettings.focusY,
            focusSettings.getFocusRadius(),
            focusSettings.getFocusGradientRadius(),
            focusSettings.focusAngle)

        // Blur size grows with the shorter stage side. For a 1080×1920 stage, base is 54, so a
        // focus intensity of 0.5 gives 54 × 0.5 + 1 = 28. The added 1 means an intensity of 0
        // still gives 1.
        val base = min(tempRect.width(), tempRect.height()) / 20
        val intensity = base * focusSettings.intensity + 1

        // Only the gaussian blur ignores the focus geometry, so it alone gets no ScaleContext.
        when (focusMode) {
            FocusSettings.FocusMode.RADIAL -> applyRadialBlur(intensity, requested.region, scaleContext)
            FocusSettings.FocusMode.LINEAR -> applyLinearBlur(intensity, requested.region, scaleContext)
            FocusSettings.FocusMode.MIRRORED -> applyMirroredBlur(intensity, requested.region, scaleContext)
            FocusSettings.FocusMode.GAUSSIAN -> applyGaussianBlur(intensity, requested.region)
            // Kotlin needs this branch for an exhaustive when; the early return above means it is
            // not reached.
            FocusSettings.FocusMode.NO_FOCUS -> throw IllegalStateException()
        }

        // Recycled only after the chosen blur method has read its focus values.
        scaleContext.recycle()

        // The shared render target is returned, not a copy.
        return frameBufferTexture
    }

    /**
     * Scratch buffer holding start x, start y, end x, end y. applyLinearBlur and applyMirroredBlur
     * overwrite it in place through mapPoints, so its contents only mean something within one
     * call.
     */
    private val tmpPoints = floatArrayOf(0f, 0f, 0f, 0f)

    /**
     * Blurs along a line that starts at the focus centre and ends gradientRadius − focusRadius
     * above it, rotated by focusAngle around the centre. The first pass renders the source levels
     * into preStepVirtualMipMapTexture with direction (0.5, 0.5). The second renders those levels
     * into frameBufferTexture with direction (−0.5, 0.5) and no border.
     */
    protected fun applyLinearBlur(size: Float, sourceRect: PooledRectF, scaleContext: ScaleContext) {
        val cx = scaleContext.focusX
        val cy = scaleContext.focusY
        val angle = scaleContext.focusAngle
        // Length of the start-to-end vector. With a focus radius of 100 and a gradient radius of
        // 250, the end point sits 150 units above the centre before rotation.
        val focusDiameter = scaleContext.gradientRadius - scaleContext.focusRadius

        tmpPoints[0] = cx // Start X
        tmpPoints[1] = cy // Start Y
        tmpPoints[2] = cx // Stop X
        tmpPoints[3] = cy - focusDiameter // Stop Y

        // The pooled matrix rotates both points about the centre in place, then goes back to the
        // pool; the start point is the centre, so it stays put.
        TransformMatrix.obtain().apply {
            setRotate(angle, cx, cy)
            mapPoints(tmpPoints)
            recycle()
        }

        // The shader is configured for as many levels as renderMipMap produced; this happens
        // before useProgram binds it.
        linearBlurProgram.setShaderConfig(
            textureChoice = GlVirtualMipMapTexture.Choice.TEXTURE_CHOICE,
            mipMapLevelCount = sourceVirtualMipMapTexture.textureCount)
        linearBlurProgram.apply {
            useProgram()
            // Maps the requested region inside the stage rectangle onto the full padded texture
            // size.
            setupRegion(sourceRect, tempRect, sourceVirtualMipMapTexture.totalWidth, sourceVirtualMipMapTexture.totalHeight)
            setUniformTextureSize(sourceVirtualMipMapTexture.totalWidth, sourceVirtualMipMapTexture.totalHeight)

            setUniformBlurSize(size)
            setUniformStartPosition(tmpPoints[0], tmpPoints[1])
            setUniformEndPosition(tmpPoints[2], tmpPoints[3])
        }

        // The first-pass target copies the source's sizes and blur level and recomputes its own
        // level count with the same formula renderMipMap uses.
        val mipMapRegionRects = preStepVirtualMipMapTexture

        val mipWidth = sourceVirtualMipMapTexture.totalWidth
        val mipHeight = sourceVirtualMipMapTexture.totalHeight
        val activeBlurLevel = sourceVirtualMipMapTexture.blurLevel
        val stepCount = sourceVirtualMipMapTexture.stepCount

        mipMapRegionRects.blurLevel = activeBlurLevel
        mipMapRegionRects.stepCount = stepCount

        val textureSizeMax = Texture.maxTextureSize
        // Largest padded edge: the widest border the last level could need, plus the longer side.
        val maxSize = (1 shl stepCount) * activeBlurLevel + max(mipWidth, mipHeight)

        // Number of levels needed so no level exceeds half the GPU texture limit, with a floor of
        // 1. With maxSize 5000 and a limit of 4096: 5000 / 2048 ≈ 2.44, log2 ≈ 1.29, ceil gives 2,
        // so count is 3. Any maxSize up to 2048 gives 0 and count 1. The count is capped at 8, the
        // number of slots in mipMapRegions.
        val textureCount = ceil(log2((maxSize / (textureSizeMax / 2.0)).coerceAtLeast(1.0))).toInt()
        val count = 8.coerceAtMost(textureCount + 1)
        mipMapRegionRects.textureCount = count

        mipMapRegionRects.totalWidth = mipWidth
        mipMapRegionRects.totalHeight = mipHeight
        // True when more steps were asked for than levels are kept; the last kept level then gets
        // a larger blur border.
        val isQuality = stepCount > mipMapRegionRects.textureCount

        for (step in 0 until mipMapRegionRects.textureCount) {
            // Level step is downscaled by 2^step.
            val zoom = 1 shl step
            val fixBlurLevel = step == mipMapRegionRects.textureCount - 1 && isQuality

            // Example: stepCount 5, 3 kept levels and blur level 5. The last level (step 2) gets
            // 2^(5−2) × 5 = 40 instead of 5.
            val blurLevel = if (fixBlurLevel) {
                (1 shl (stepCount - step)) * activeBlurLevel
            } else activeBlurLevel

            // The border is added on both sides, so width and height grow by twice the blur level.
            // With a 2000-wide region at step 1 and blur level 5, w = 10 + 1000 = 1010. The
            // integer division rounds down, and coerceAtLeast keeps a level from collapsing to
            // zero size.
            val xAdd = blurLevel * 2
            val w = (xAdd + mipWidth / zoom).coerceAtLeast(1)
            val h = (xAdd + mipHeight / zoom).coerceAtLeast(1)

            // Each level takes four consecutive ints: width, height, blur level and doubled
            // border.
            mipMapRegionRects.mipMapRegions[step * 4 + 0] = w
            mipMapRegionRects.mipMapRegions[step * 4 + 1] = h
            mipMapRegionRects.mipMapRegions[step * 4 + 2] = blurLevel
            mipMapRegionRects.mipMapRegions[step * 4 + 3] = xAdd

            val fbTex = mipMapRegionRects.textures[step]

            // Filtering: a lone level uses trilinear mip filtering, the enlarged last level uses
            // GL_LINEAR_MIPMAP_NEAREST, and every other level uses plain linear filtering.
            if (mipMapRegionRects.textureCount == 1) {
                fbTex.setGlTextureParams(GLES20.GL_LINEAR_MIPMAP_LINEAR)
            } else if (fixBlurLevel) {
                fbTex.setGlTextureParams(GLES20.GL_LINEAR_MIPMAP_NEAREST)
            } else {
                fbTex.setGlTextureParams(GLES20.GL_LINEAR)
            }

            val renderContext = mipMapRegionRects.textures[step]
            // Resized before startRecord, so the recorded frame buffer has this level's padded
            // size.
            renderContext.changeSize(w, h)

            // stopRecord in finally keeps recording balanced even if drawing throws. The exception
            // is printed and swallowed, and the loop goes on to the next level.
            try {
                renderContext.startRecord(true, 0)
                val request = MipMapRequest.obtain()
                request.width = w
                request.height = h

                // Border in full-resolution pixels: blurLevel counts level pixels, so it is
                // multiplied back by zoom.
                val limitedBlurLevel = blurLevel * zoom
                request.borderLeft = limitedBlurLevel
                request.borderTop = limitedBlurLevel
                request.borderRight = limitedBlurLevel
                request.borderBottom = limitedBlurLevel
                request.zoom = zoom

                // Border as a fraction of the level size, about 5 / 1010 ≈ 0.005 per side in the
                // example above.
                blurLevel.toFloat().apply {
                    request.relativeTop = this / h
                    request.relativeLeft = this / w
                    request.relativeRight = this / w
                    request.relativeBottom = this / h
                }

                // These relative borders are what the shader receives for this level.
                linearBlurProgram.setUniformRelativeBorder(
                    request.relativeLeft,
                    request.relativeTop,
                    request.relativeRight,
                    request.relativeBottom)
                // First pass: direction (0.5, 0.5), reading the source mip map.
                linearBlurProgram.setUniformDirection(0.5f, 0.5f)
                linearBlurProgram.setUniformImage(sourceVirtualMipMapTexture)
                linearBlurProgram.blit()

                request.recycle()

            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                renderContext.stopRecord()
            }
        }

        // Slots past the last level are filled with that level's values, so all 8 entries are set.
        // The count is at least 1, so the copied index is never negative.
        for (i in mipMapRegionRects.textureCount until 8) {
            mipMapRegionRects.mipMapRegions[i * 4 + 0] = mipMapRegionRects.mipMapRegions[(mipMapRegionRects.textureCount - 1) * 4 + 0]
            mipMapRegionRects.mipMapRegions[i * 4 + 1] = mipMapRegionRects.mipMapRegions[(mipMapRegionRects.textureCount - 1) * 4 + 1]
            mipMapRegionRects.mipMapRegions[i * 4 + 2] = mipMapRegionRects.mipMapRegions[(mipMapRegionRects.textureCount - 1) * 4 + 2]
            mipMapRegionRects.mipMapRegions[i * 4 + 3] = mipMapRegionRects.mipMapRegions[(mipMapRegionRects.textureCount - 1) * 4 + 3]
        }

        // Second pass into the returned target: zero border, the other direction, and the
        // first-pass levels as input.
        val renderContext = frameBufferTexture
        try {
            renderContext.startRecord(true, 0)
            linearBlurProgram.apply {
                setUniformRelativeBorder(0f, 0f, 0f, 0f)
                setUniformDirection(-0.5f, 0.5f)
                setUniformImage(preStepVirtualMipMapTexture)
                blit()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            renderContext.stopRecord()
        }
    }

    /**
     * Works like applyLinearBlur, but the line passes through the focus centre and reaches 1000
     * units to each side, rotated by focusAngle. The shader also gets the focus half width and the
     * gradient width as separate uniforms.
     */
    protected fun applyMirroredBlur(intensity: Float, sourceRect: PooledRectF, scaleContext: ScaleContext) {
        val cx = scaleContext.focusX
        val cy = scaleContext.focusY
        val angle = scaleContext.focusAngle
        val focusHalfWidth = scaleContext.focusRadius
        val focusDiameter = scaleContext.gradientRadius - scaleContext.focusRadius

        // Half length of the line; rotation keeps both end points 1000 units from the centre.
        val s = 1000f
        tmpPoints[0] = cx - s // Start X
        tmpPoints[1] = cy // Start Y
        tmpPoints[2] = cx + s // Stop X
        tmpPoints[3] = cy // Stop Y

        TransformMatrix.obtain().apply {
            setRotate(angle, cx, cy)
            mapPoints(tmpPoints)
            recycle()
        }

        mirroredBlurProgram.setShaderConfig(
            textureChoice = GlVirtualMipMapTexture.Choice.TEXTURE_CHOICE,
            mipMapLevelCount = sourceVirtualMipMapTexture.textureCount)
        mirroredBlurProgram.apply {
            useProgram()
            setupRegion(sourceRect, tempRect, sourceVirtualMipMapTexture.totalWidth, sourceVirtualMipMapTexture.totalHeight)
            setUniformTextureSize(sourceVirtualMipMapTexture.totalWidth, sourceVirtualMipMapTexture.totalHeight)

            setUniformBlurSize(intensity)

            // focusRadius goes in as the focus size and gradientRadius − focusRadius as the
            // gradient size; for 100 and 250 these are 100 and 150.
            setUniformFocusSize(focusHalfWidth)
            setUniformGradientSize(focusDiameter)

            setUniformStartPosition(tmpPoints[0], tmpPoints[1])
            setUniformEndPosition(tmpPoints[2], tmpPoints[3])
        }

        val mipMapRegionRects = preStepVirtualMipMapTexture

        val mipWidth = sourceVirtualMipMapTexture.totalWidth
        val mipHeight = sourceVirtualMipMapTexture.totalHeight
        val activeBlurLevel = sourceVirtualMipMapTexture.blurLevel
        val stepCount = sourceVirtualMipMapTexture.stepCount

        mipMapRegionRects.blurLevel = activeBlurLevel
        mipMapRegionRects.stepCount = stepCount

        val textureSizeMax = Texture.maxTextureSize
        // In preview mode renderMipMap sets the blur level to 0, so maxSize here is just the
        // longer side.
        val maxSize = (1 shl stepCount) * activeBlurLevel + max(mipWidth, mipHeight)

        val textureCount = ceil(log2((maxSize / (textureSizeMax / 2.0)).coerceAtLeast(1.0))).toInt()
        val count = 8.coerceAtMost(textureCount + 1)
        mipMapRegionRects.textureCount = count

        mipMapRegionRects.totalWidth = mipWidth
        mipMapRegionRects.totalHeight = mipHeight
        // In preview mode stepCount is 1, and since count is at least 1 this is then always false.
        val isQuality = stepCount > mipMapRegionRects.textureCount

        for (step in 0 until mipMapRegionRects.textureCount) {
            val zoom = 1 shl step
            val fixBlurLevel = step == mipMapRegionRects.textureCount - 1 && isQuality

            val blurLevel = if (fixBlurLevel) {
                (1 shl (stepCount - step)) * activeBlurLevel
            } else activeBlurLevel

            val xAdd = blurLevel * 2
            val w = (xAdd + mipWidth / zoom).coerceAtLeast(1)
            val h = (xAdd + mipHeight / zoom).coerceAtLeast(1)

            mipMapRegionRects.mipMapRegions[step * 4 + 0] = w
            mipMapRegionRects.mipMapRegions[step * 4 + 1] = h
            mipMapRegionRects.mipMapRegions[step * 4 + 2] = blurLevel
            mipMapRegionRects.mipMapRegions[step * 4 + 3] = xAdd

            val fbTex = mipMapRegionRects.textures[step]

            if (mipMapRegionRects.textureCount == 1) {
                fbTex.setGlTextureParams(GLES20.GL_LINEAR_MIPMAP_LINEAR)
            } else if (fixBlurLevel) {
                fbTex.setGlTextureParams(GLES20.GL_LINEAR_MIPMAP_NEAREST)
            } else {
                fbTex.setGlTextureParams(GLES20.GL_LINEAR)
            }

            val renderContext = mipMapRegionRects.textures[step]
            renderContext.changeSize(w, h)

            try {
                renderContext.startRecord(true, 0)
                val request = MipMapRequest.obtain()
                request.width = w
                request.height = h

                val limitedBlurLevel = blurLevel * zoom
                request.borderLeft = limitedBlurLevel
                request.borderTop = limitedBlurLevel
                request.borderRight = limitedBlurLevel
                request.borderBottom = limitedBlurLevel
                request.zoom = zoom

                // With a blur level of 0, all four relative borders are 0.
                blurLevel.toFloat().apply {
                    request.relativeTop = this / h
                    request.relativeLeft = this / w
                    request.relativeRight = this / w
                    request.relativeBottom = this / h
                }

                mirroredBlurProgram.setUniformRelativeBorder(
                    request.relativeLeft,
                    request.relativeTop,
                    request.relativeRight,
                    request.relativeBottom)
                // Same first-pass direction as the linear blur, with the mirrored program reading
                // the source levels.
                mirroredBlurProgram.setUniformDirection(0.5f, 0.5f)
                mirroredBlurProgram.setUniformImage(sourceVirtualMipMapTexture)
                mirroredBlurProgram.blit()

                request.recycle()

            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                renderContext.stopRecord()
            }
        }

        for (i in mipMapRegionRects.textureCount until 8) {
            mipMapRegionRects.mipMapRegions[i * 4 + 0] = mipMapRegionRects.mipMapRegions[(mipMapRegionRects.textureCount - 1) * 4 + 0]
            mipMapRegionRects.mipMapRegions[i * 4 + 1] = mipMapRegionRects.mipMapRegions[(mipMapRegionRects.textureCount - 1) * 4 + 1]
            mipMapRegionRects.mipMapRegions[i * 4 + 2] = mipMapRegionRects.mipMapRegions[(mipMapRegionRects.textureCount - 1) * 4 + 2]
            mipMapRegionRects.mipMapRegions[i * 4 + 3] = mipMapRegionRects.mipMapRegions[(mipMapRegionRects.textureCount - 1) * 4 + 3]
        }

        // The line, focus and gradient uniforms set before the loop stay on the program for this
        // second draw; only the border, direction and image change.
        val renderContext = frameBufferTexture
        try {
            renderContext.startRecord(true, 0)
            mirroredBlurProgram.apply {
                setUniformRelativeBorder(0f, 0f, 0f, 0f)
                setUniformDirection(-0.5f, 0.5f)
                setUniformImage(preStepVirtualMipMapTexture)
                blit()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            renderContext.stopRecord()
        }
    }

    /**
     * Blurs around the focus centre with no angle or line points. focusRadius is the focus size
     * and gradientRadius − focusRadius is the gradient size, so a focus of 100 and a gradient of
     * 250 give 100 and 150.
     */
    protected fun applyRadialBlur(intensity: Float, sourceRect: PooledRectF, scaleContext: ScaleContext) {
        val cx = scaleContext.focusX
        val cy = scaleContext.focusY
        val focusRadius = scaleContext.focusRadius
        val blurRadius = scaleContext.gradientRadius - scaleContext.focusRadius

        radialBlurProgram.setShaderConfig(
            textureChoice = GlVirtualMipMapTexture.Choice.TEXTURE_CHOICE,
            mipMapLevelCount = sourceVirtualMipMapTexture.textureCount)
        radialBlurProgram.apply {
            useProgram()
            setupRegion(sourceRect, tempRect, sourceVirtualMipMapTexture.totalWidth, sourceVirtualMipMapTexture.totalHeight)
            setUniformTextureSize(sourceVirtualMipMapTexture.totalWidth, sourceVirtualMipMapTexture.totalHeight)
            // The blur size is the intensity that doOperation derived from the stage size.
            setUniformBlurSize(intensity)
            setUniformFocusSize(focusRadius)
            setUniformGradientSize(blurRadius)
            setUniformFocusPosition(cx, cy)
        }

        val mipMapRegionRects = preStepVirtualMipMapTexture

        val mipWidth = sourceVirtualMipMapTexture.totalWidth
        val mipHeight = sourceVirtualMipMapTexture.totalHeight
        val activeBlurLevel = sourceVirtualMipMapTexture.blurLevel
        val stepCount = sourceVirtualMipMapTexture.stepCount

        mipMapRegionRects.blurLevel = activeBlurLevel
        mipMapRegionRects.stepCount = stepCount

        val textureSizeMax = Texture.maxTextureSize
        val maxSize = (1 shl stepCount) * activeBlurLevel + max(mipWidth, mipHeight)

        val textureCount = ceil(log2((maxSize / (textureSizeMax / 2.0)).coerceAtLeast(1.0))).toInt()
        val count = 8.coerceAtMost(textureCount + 1)
        mipMapRegionRects.textureCount = count

        mipMapRegionRects.totalWidth = mipWidth
        mipMapRegionRects.totalHeight = mipHeight

        // As in the other modes, the level layout follows the source texture's step count and blur
        // level.
        val isQuality = stepCount > mipMapRegionRects.textureCount

        for (step in 0 until mipMapRegionRects.textureCount) {
            val zoom = 1 shl step
            val fixBlurLevel = step == mipMapRegionRects.textureCount - 1 && isQuality

            val blurLevel = if (fixBlurLevel) {
                (1 shl (stepCount - step)) * activeBlurLevel
            } else activeBlurLevel

            val xAdd = blurLevel * 2
            val w = (xAdd + mipWidth / zoom).coerceAtLeast(1)
            val h = (xAdd + mipHeight / zoom).coerceAtLeast(1)

            mipMapRegionRects.mipMapRegions[step * 4 + 0] = w
            mipMapRegionRects.mipMapRegions[step * 4 + 1] = h
            mipMapRegionRects.mipMapRegions[step * 4 + 2] = blurLevel
            mipMapRegionRects.mipMapRegions[step * 4 + 3] = xAdd

            val fbTex = mipMapRegionRects.textures[step]

            if (mipMapRegionRects.textureCount == 1) {
                fbTex.setGlTextureParams(GLES20.GL_LINEAR_MIPMAP_LINEAR)
            } else if (fixBlurLevel) {
                fbTex.setGlTextureParams(GLES20.GL_LINEAR_MIPMAP_NEAREST)
            } else {
                fbTex.setGlTextureParams(GLES20.GL_LINEAR)
            }

            val renderContext = mipMapRegionRects.textures[step]
            renderContext.changeSize(w, h)

            try {
                renderContext.startRecord(true, 0)
                val request = MipMapRequest.obtain()
                request.width = w
                request.height = h

                val limitedBlurLevel = blurLevel * zoom
                request.borderLeft = limitedBlurLevel
                request.borderTop = limitedBlurLevel
                request.borderRight = limitedBlurLevel
                request.borderBottom = limitedBlurLevel
                request.zoom = zoom

                blurLevel.toFloat().apply {
                    request.relativeTop = this / h
                    request.relativeLeft = this / w
                    request.relativeRight = this / w
                    request.relativeBottom = this / h
                }

                radialBlurProgram.setUniformRelativeBorder(
                    request.relativeLeft,
                    request.relativeTop,
                    request.relativeRight,
                    request.relativeBottom)
                // Here the image is set before the direction; both only need to be set before
                // blit.
                radialBlurProgram.setUniformImage(sourceVirtualMipMapTexture)
                radialBlurProgram.setUniformDirection(0.5f, 0.5f)
                radialBlurProgram.blit()

                request.recycle()

            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                renderContext.stopRecord()
            }
        }

        for (i in mipMapRegionRects.textureCount until 8) {
            mipMapRegionRects.mipMapRegions[i * 4 + 0] = mipMapRegionRects.mipMapRegions[(mipMapRegionRects.textureCount - 1) * 4 + 0]
            mipMapRegionRects.mipMapRegions[i * 4 + 1] = mipMapRegionRects.mipMapRegions[(mipMapRegionRects.textureCount - 1) * 4 + 1]
            mipMapRegionRects.mipMapRegions[i * 4 + 2] = mipMapRegionRects.mipMapRegions[(mipMapRegionRects.textureCount - 1) * 4 + 2]
            mipMapRegionRects.mipMapRegions[i * 4 + 3] = mipMapRegionRects.mipMapRegions[(mipMapRegionRects.textureCount - 1) * 4 + 3]
        }

        val renderContext = frameBufferTexture
        try {
            renderContext.startRecord(true, 0)
            // Second pass reads preStepVirtualMipMapTexture and writes frameBufferTexture, with
            // zero border and direction (−0.5, 0.5).
            radialBlurProgram.apply {
                setUniformRelativeBorder(0f, 0f, 0f, 0f)
                setUniformImage(preStepVirtualMipMapTexture)
                setUniformDirection(-0.5f, 0.5f)
                blit()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            renderContext.stopRecord()
        }

    }

    /**
     * Blurs the whole region with no focus area: only the region, texture size and blur size are
     * set, then the same two passes as the other modes run.
     */
    protected fun applyGaussianBlur(intensity: Float, sourceRect: PooledRectF) {

        gaussianBlurProgram.setShaderConfig(
            textureChoice = GlVirtualMipMapTexture.Choice.TEXTURE_CHOICE,
            mipMapLevelCount = sourceVirtualMipMapTexture.textureCount)
        gaussianBlurProgram.apply {
            useProgram()
            setupRegion(sourceRect, tempRect, sourceVirtualMipMapTexture.totalWidth, sourceVirtualMipMapTexture.totalHeight)
            setUniformTextureSize(sourceVirtualMipMapTexture.totalWidth, sourceVirtualMipMapTexture.totalHeight)
            setUniformBlurSize(intensity)
        }

        val mipMapRegionRects = preStepVirtualMipMapTexture

        val mipWidth = sourceVirtualMipMapTexture.totalWidth
        val mipHeight = sourceVirtualMipMapTexture.totalHeight
        val activeBlurLevel = sourceVirtualMipMapTexture.blurLevel
        val stepCount = sourceVirtualMipMapTexture.stepCount

        mipMapRegionRects.blurLevel = activeBlurLevel
        mipMapRegionRects.stepCount = stepCount

        val textureSizeMax = Texture.maxTextureSize
        val maxSize = (1 shl stepCount) * activeBlurLevel + max(mipWidth, mipHeight)

        val textureCount = ceil(log2((maxSize / (textureSizeMax / 2.0)).coerceAtLeast(1.0))).toInt()
        val count = 8.coerceAtMost(textureCount + 1)
        mipMapRegionRects.textureCount = count

        mipMapRegionRects.totalWidth = mipWidth
        mipMapRegionRects.totalHeight = mipHeight

        // Decides, as in the other modes, whether the last level gets the enlarged blur border.
        val isQuality = stepCount > mipMapRegionRects.textureCount

        for (step in 0 until mipMapRegionRects.textureCount) {
            val zoom = 1 shl step
            val fixBlurLevel = step == mipMapRegionRects.textureCount - 1 && isQuality

            val blurLevel = if (fixBlurLevel) {
                (1 shl (stepCount - step)) * activeBlurLevel
            } else activeBlurLevel

            val xAdd = blurLevel * 2
            val w = (xAdd + mipWidth / zoom).coerceAtLeast(1)
            val h = (xAdd + mipHeight / zoom).coerceAtLeast(1)

            mipMapRegionRects.mipMapRegions[step * 4 + 0] = w
            mipMapRegionRects.mipMapRegions[step * 4 + 1] = h
            mipMapRegionRects.mipMapRegions[step * 4 + 2] = blurLevel
            mipMapRegionRects.mipMapRegions[step * 4 + 3] = xAdd

            val fbTex = mipMapRegionRects.textures[step]

            if (mipMapRegionRects.textureCount == 1) {
                fbTex.setGlTextureParams(GLES20.GL_LINEAR_MIPMAP_LINEAR)
            } else if (fixBlurLevel) {
                fbTex.setGlTextureParams(GLES20.GL_LINEAR_MIPMAP_NEAREST)
            } else {
                fbTex.setGlTextureParams(GLES20.GL_LINEAR)
            }

            val renderContext = mipMapRegionRects.textures[step]
            renderContext.changeSize(w, h)

            try {
                renderContext.startRecord(true, 0)
                val request = MipMapRequest.obtain()
                request.width = w
                request.height = h

                val limitedBlurLevel = blurLevel * zoom
                request.borderLeft = limitedBlurLevel
                request.borderTop = limitedBlurLevel
                request.borderRight = limitedBlurLevel
                request.borderBottom = limitedBlurLevel
                request.zoom = zoom

                blurLevel.toFloat().apply {
                    // Same fractions as in the other modes; Float divided by Int is already a
                    // float division in Kotlin.
                    request.relativeTop = this / h.toFloat()
                    request.relativeLeft = this / w.toFloat()
                    request.relativeRight = this / w.toFloat()
                    request.relativeBottom = this / h.toFloat()
                }

                gaussianBlurProgram.setUniformRelativeBorder(
                    request.relativeLeft,
                    request.relativeTop,
                    request.relativeRight,
                    request.relativeBottom)

                // First pass reads the source levels in direction (0.5, 0.5).
                gaussianBlurProgram.setUniformDirection(0.5f, 0.5f)
                gaussianBlurProgram.setUniformImage(sourceVirtualMipMapTexture)

                gaussianBlurProgram.blit()
                request.recycle()

            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                renderContext.stopRecord()
            }
        }

        for (i in mipMapRegionRects.textureCount until 8) {
            mipMapRegionRects.mipMapRegions[i * 4 + 0] = mipMapRegionRects.mipMapRegions[(mipMapRegionRects.textureCount - 1) * 4 + 0]
            mipMapRegionRects.mipMapRegions[i * 4 + 1] = mipMapRegionRects.mipMapRegions[(mipMapRegionRects.textureCount - 1) * 4 + 1]
            mipMapRegionRects.mipMapRegions[i * 4 + 2] = mipMapRegionRects.mipMapRegions[(mipMapRegionRects.textureCount - 1) * 4 + 2]
            mipMapRegionRects.mipMapRegions[i * 4 + 3] = mipMapRegionRects.mipMapRegions[(mipMapRegionRects.textureCount - 1) * 4 + 3]
        }

        // Final pass writes the returned target from the first-pass levels.
        val renderContext = frameBufferTexture
        try {
            renderContext.startRecord(true, 0)
            gaussianBlurProgram.apply {
                setUniformRelativeBorder(0f, 0f, 0f, 0f)
                setUniformImage(preStepVirtualMipMapTexture)
                setUniformDirection(-0.5f, 0.5f)
                blit()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            renderContext.stopRecord()
        }
    }

    // Renders the requested source region into the mip map levels of the source texture.
    private fun renderMipMap(requested: Request): GlVirtualMipMapTexture {
        // sourceRequest is copied from the incoming request and reused for every level, with region
        // and zoom overwritten each time; it is recycled after the loop.
        val sourceRequest = RenderRequest.obtainFrom(requested)
        val widthOfMipTextures =
            min(tempRect.realWidth, tempRect.realHeight) / requested.zoom / 20
        // Per-level blur border in pixels.
        var pixelBlurLevel = 5
        // shift is the number of halvings that bring the target width near the 5-pixel border. A
        // 1500-pixel shorter side at zoom 1 gives 75, then 75 / 5 = 15, log2 ≈ 3.9, so shift is 4.
        // A target width of 5 or less gives a shift of 0 or below.
        var shift = ceil(log2(widthOfMipTextures / 5)).toInt()
        // Scale is reset to 1 here; the real scale is set once the region and output sizes are
        // known.
        sourceVirtualMipMapTexture.scaleX = 1f
        sourceVirtualMipMapTexture.scaleY = 1f
        val mipMapRegionRects = sourceVirtualMipMapTexture
        val mipWidth = requested.width
        val mipHeight = requested.height
        val sourceRect = requested.region
        // Preview mode uses one step and no border, so each level is just the region scaled down
        // with no padding.
        if (requested.isPreviewMode) {
            shift = 1
        }
        if (requested.isPreviewMode) {
            pixelBlurLevel = 0
        }
        mipMapRegionRects.blurLevel = pixelBlurLevel
        mipMapRegionRects.stepCount = shift

        val textureSizeMax = Texture.maxTextureSize
        val maxSize = (1 shl shift) * pixelBlurLevel + max(mipWidth, mipHeight)
        val textureCount = ceil(log2((maxSize / (textureSizeMax / 2.0)).coerceAtLeast(1.0))).toInt()
        val count = 8.coerceAtMost(textureCount + 1)
        mipMapRegionRects.textureCount = count
        mipMapRegionRects.totalWidth = mipWidth
        mipMapRegionRects.totalHeight = mipHeight
        val isQuality = shift > mipMapRegionRects.textureCount
        // Region units per output pixel. A 4000-wide region rendered 2000 wide gives scaleX 2, so
        // a 5-pixel border becomes a 10-unit margin on the region.
        mipMapRegionRects.scaleX = sourceRect.width() / mipWidth
        mipMapRegionRects.scaleY = sourceRect.height() / mipHeight
        // The count is at least 1, so the do-while runs once per level, starting at level 0.
        if (mipMapRegionRects.textureCount > 0) {
            var step = 0
            val stepEnd = mipMapRegionRects.textureCount

            do {
                val zoom = 1 shl step
                val fixBlurLevel = isQuality && step == mipMapRegionRects.textureCount - 1
                val blurLevel = if (fixBlurLevel) {
                    (1 shl (shift - step)) * pixelBlurLevel
                } else {
                    pixelBlurLevel
                }

                val xAdd = blurLevel * 2
                val w = (xAdd + mipWidth / zoom).coerceAtLeast(1)
                val h = (xAdd + mipHeight / zoom).coerceAtLeast(1)
                mipMapRegionRects.mipMapRegions[step * 4 + 0] = w
                mipMapRegionRects.mipMapRegions[step * 4 + 1] = h
                mipMapRegionRects.mipMapRegions[step * 4 + 2] = blurLevel
                mipMapRegionRects.mipMapRegions[step * 4 + 3] = xAdd
                val fbTex = mipMapRegionRects.textures[step]
                if (mipMapRegionRects.textureCount == 1) {
                    fbTex.setGlTextureParams(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                } else if (fixBlurLevel) {
                    fbTex.setGlTextureParams(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                } else {
                    fbTex.setGlTextureParams(GLES20.GL_LINEAR)
                }

                val renderContext = mipMapRegionRects.textures[step]
                renderContext.changeSize(w, h)

                try {
                    renderContext.startRecord(true, 0)
                    val request = MipMapRequest.obtain()
                    request.width = w
                    request.height = h
                    val limitedBlurLevel = blurLevel * zoom
                    request.borderLeft = limitedBlurLevel
                    request.borderTop = limitedBlurLevel
                    request.borderRight = limitedBlurLevel
                    request.borderBottom = limitedBlurLevel
                    request.zoom = zoom

                    blurLevel.toFloat().apply {
                        request.relativeTop = this / h
                        request.relativeLeft = this / w
                        request.relativeRight = this / w
                        request.relativeBottom = this / h
                    }

                    // The source is requested for the region grown by the border, so image content
                    // outside the region fills the padding.
                    val rr = request.region
                    rr.setFrom(sourceRect)
                    rr.addMargin(
                        request.borderLeft * mipMapRegionRects.scaleX,
                        request.borderTop * mipMapRegionRects.scaleY,
                        request.borderRight * mipMapRegionRects.scaleX,
                        request.borderBottom * mipMapRegionRects.scaleY)

                    // The source is fetched at this level's zoom, then drawn into the level being
                    // recorded through the texture's own shape and draw program.
                    val resultTexture =
                        requestSourceAsTexture(sourceRequest.setRegion(request.region).setZoom(request.zoom))
                    mipMapRegionRects.shape
                        .apply {
                            val program = mipMapRegionRects.drawProgram
                            enable(program)
                            program.setUniformImage(resultTexture)
                            draw()
                            disable()
                        }
                    // The pooled request goes back after drawing; only its region and zoom were
                    // passed on.
                    request.recycle()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                } finally {
                    renderContext.stopRecord()
                }
            } while (++step < stepEnd)
        }

        // Unused slots copy the last level, matching what the blur methods do for the first-pass
        // texture.
        for (i in mipMapRegionRects.textureCount until 8) {
            mipMapRegionRects.mipMapRegions[i * 4 + 0] = mipMapRegionRects.mipMapRegions[(mipMapRegionRects.textureCount - 1) * 4 + 0]
            mipMapRegionRects.mipMapRegions[i * 4 + 1] = mipMapRegionRects.mipMapRegions[(mipMapRegionRects.textureCount - 1) * 4 + 1]
            mipMapRegionRects.mipMapRegions[i * 4 + 2] = mipMapRegionRects.mipMapRegions[(mipMapRegionRects.textureCount - 1) * 4 + 2]
            mipMapRegionRects.mipMapRegions[i * 4 + 3] = mipMapRegionRects.mipMapRegions[(mipMapRegionRects.textureCount - 1) * 4 + 3]
        }

        // sourceRequest goes back to the pool once every level has been fetched.
        sourceRequest.recycle()
        // The output target takes the request's width and height, which the blur methods' second
        // pass then fills.
        frameBufferTexture.changeSize(
            sourceVirtualMipMapTexture.totalWidth,
            sourceVirtualMipMapTexture.totalHeight
        )
        // Returns the same texture held in the field; callers may use either.
        return sourceVirtualMipMapTexture
    }

    companion object
}
