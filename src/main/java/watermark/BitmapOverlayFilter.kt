/*
 * init builds the quad, shader program and texture, apply draws them over the current frame, and
 * release frees the program and texture. The quad is computed once in clip space, so the overlay
 * keeps the same place and size on every frame. The bitmap is uploaded only in init.
 */
package watermark

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import com.linkedin.android.litr.filter.GlFilter
import com.linkedin.android.litr.filter.Transform
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * LiTr video filter that draws [bitmap] over each frame, blended, in the part of the frame the
 * [transform] names: size and position (its centre) as fractions of the frame, y from the top.
 * (LiTr ships such a filter in its litr-filters module, which Maven Central does not serve.)
 */
class BitmapOverlayFilter(private val bitmap: Bitmap, private val transform: Transform) : GlFilter {
    private var program = 0
    private var texture = 0
    private lateinit var quad: FloatBuffer

    override fun init() {
        // Frame fractions become clip space, which runs from -1 to 1 with y up, and size is added
        // on each side, so the quad spans size times the frame. Example: position (0.5, 0.9) and
        // size (1, 0.1) give x from -1 to 1 and y from -0.9 to -0.7, the band 85% to 95% of the
        // way down the frame.
        val left = transform.position.x * 2 - 1 - transform.size.x
        val right = transform.position.x * 2 - 1 + transform.size.x
        val top = 1 - transform.position.y * 2 + transform.size.y
        val bottom = 1 - transform.position.y * 2 - transform.size.y
        // x, y, u, v for a triangle strip
        val data = floatArrayOf(left, bottom, 0f, 1f, right, bottom, 1f, 1f, left, top, 0f, 0f, right, top, 1f, 0f)
        quad = ByteBuffer.allocateDirect(data.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(data)
        program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER,
            "attribute vec4 aPosition; attribute vec2 aUv; varying vec2 vUv;" +
                "void main() { gl_Position = aPosition; vUv = aUv; }"))
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER,
            "precision mediump float; uniform sampler2D uTexture; varying vec2 vUv;" +
                "void main() { gl_FragColor = texture2D(uTexture, vUv); }"))
        GLES20.glLinkProgram(program)
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        texture = textures[0]
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
    }

    override fun setVpMatrix(vpMatrix: FloatArray, vpMatrixOffset: Int) {
        // The quad is placed in frame fractions directly.
    }

    override fun apply(presentationTimeNs: Long) {
        GLES20.glUseProgram(program)
        GLES20.glEnable(GLES20.GL_BLEND)
        // The source colour is added whole and the frame is scaled by one minus the source alpha,
        // which treats the texture as premultiplied. Transparent bitmap pixels leave the frame as
        // it was.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0)
        val position = GLES20.glGetAttribLocation(program, "aPosition")
        val uv = GLES20.glGetAttribLocation(program, "aUv")
        // Each vertex is 16 bytes (four floats), with positions at float 0 and texture coordinates
        // at float 2. GL takes the start of each attribute from the buffer's current position.
        quad.position(0)
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad)
        GLES20.glEnableVertexAttribArray(position)
        quad.position(2)
        GLES20.glVertexAttribPointer(uv, 2, GLES20.GL_FLOAT, false, 16, quad)
        GLES20.glEnableVertexAttribArray(uv)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        // Blending is switched off again so that later drawing on the same context is not blended.
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    override fun release() {
        GLES20.glDeleteProgram(program)
        GLES20.glDeleteTextures(1, intArrayOf(texture), 0)
    }

    private fun shader(type: Int, source: String): Int = GLES20.glCreateShader(type).also {
        GLES20.glShaderSource(it, source)
        GLES20.glCompileShader(it)
    }
}
