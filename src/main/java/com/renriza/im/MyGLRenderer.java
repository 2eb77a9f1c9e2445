/*
 * Two threads share this renderer. Callers hand it I420 frames through setYuvData, which copies
 * the three planes into direct buffers under a lock and marks a new frame. On the GL thread,
 * onDrawFrame uploads the newest frame into three one-byte textures, reallocating them only when
 * the frame size changes. It then draws a full-screen quad sampling those textures.
 * onSurfaceCreated must run before drawing, since it builds the program, looks up its handles and
 * creates the textures. It also marks any held frame for upload again. Once per drawn frame, the
 * PTZ callback runs before the shared texture coordinates are copied into the GL buffer.
 */
package com.renriza.im;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.SdkConfig;
import com.renriza.util.MyStaticObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws I420 frames with GLES 2.0: the Y, U and V planes go into three GL_LUMINANCE textures and
 * the fragment shader (res/raw/shader_fsh) converts them with BT.601. The texture coordinates are
 * one static array that DigitalPTZUtil rewrites for digital zoom and pan.
 */
public class MyGLRenderer implements GLSurfaceView.Renderer {

    /**
     * Called on the GL thread once per drawn frame, only after a frame has been uploaded and the
     * program is built.
     */
    public interface OnTransctPTZListener {
        void transctPTZ();
    }

    private static final String TAG = "MyGLRenderer";

    /**
     * Clip-space corners of a full-screen quad in triangle-strip order: bottom-left, bottom-right,
     * top-left, top-right.
     */
    private static final float[] squareVertices = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    /**
     * Texture coordinates for those corners with v flipped, so the first uploaded row (v = 0)
     * lands at the top of the screen.
     */
    private static final float[] coordVertices = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};

    private OnTransctPTZListener mCallback = null;

    /**
     * Guards the plane buffers, frame size and newFrame, which setYuvData writes on the caller's
     * thread and onDrawFrame reads on the GL thread.
     */
    private final Object lock = new Object();
    private ByteBuffer yPlane, uPlane, vPlane;
    private int frameWidth = 0, frameHeight = 0;
    private boolean newFrame = false;

    private int program = 0;
    private int positionHandle, texCoordHandle;
    private int yHandle, uHandle, vHandle;
    private final int[] textures = new int[3];
    /**
     * Size the textures were last allocated with. A value of 0 means nothing has been uploaded in
     * this GL context, so drawing is skipped.
     */
    private int texWidth = 0, texHeight = 0;
    private final FloatBuffer vertexBuffer = floatBuffer(squareVertices.length);
    private final FloatBuffer coordBuffer = floatBuffer(coordVertices.length);

    public MyGLRenderer() {
        // The vertices never change, so they are loaded once, while coordBuffer is refilled on
        // every draw.
        vertexBuffer.put(squareVertices).position(0);
    }

    /**
     * Returns the live array itself, so writes to it change what the next draw samples.
     */
    public static float[] getCoordVertices() {
        return coordVertices;
    }

    public void setmCallback(OnTransctPTZListener callback) {
        mCallback = callback;
    }

    /**
     * Copies an I420 frame (Y w*h, then U and V (w/2)*(h/2)); it is drawn on the next render.
     */
    public void setYuvData(byte[] yuv, int size, int width, int height) {
        int ySize = width * height;
        // Chroma sizes round down. For example, 641x481 gives cSize 320*240 = 76800 and needs
        // 308321 + 2*76800 = 461921 bytes.
        int cSize = (width / 2) * (height / 2);
        // Null or short input is ignored, and the previously held frame stays on screen.
        if (yuv == null || size < ySize + 2 * cSize)
            return;
        synchronized (lock) {
            if (width != frameWidth || height != frameHeight) {
                yPlane = ByteBuffer.allocateDirect(ySize);
                uPlane = ByteBuffer.allocateDirect(cSize);
                vPlane = ByteBuffer.allocateDirect(cSize);
                frameWidth = width;
                frameHeight = height;
            }
            yPlane.clear();
            // After flip, each buffer has position 0 and limit equal to its plane size, ready for
            // GL to read.
            yPlane.put(yuv, 0, ySize).flip();
            uPlane.clear();
            uPlane.put(yuv, ySize, cSize).flip();
            vPlane.clear();
            vPlane.put(yuv, ySize + cSize, cSize).flip();
            // If several frames arrive between draws, only the last one is uploaded.
            newFrame = true;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        // If either shader fails to compile or link, program is 0 and onDrawFrame draws nothing.
        program = createProgram(readRawText("shader_vsh"), readRawText("shader_fsh"));
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
        yHandle = GLES20.glGetUniformLocation(program, "uTexY");
        uHandle = GLES20.glGetUniformLocation(program, "uTexU");
        vHandle = GLES20.glGetUniformLocation(program, "uTexV");

        GLES20.glGenTextures(3, textures, 0);
        for (int i = 0; i < 3; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Rows are tightly packed. With the default alignment of 4, a 161-byte chroma row (width
        // 322) would be read with the wrong stride.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // a new GL context has empty textures, so the held frame is uploaded again
        texWidth = 0;
        texHeight = 0;
        synchronized (lock) {
            // Only a frame that was actually received is re-uploaded.
            newFrame = frameWidth > 0;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The quad fills the whole viewport, so the frame is stretched to the surface whatever its
        // aspect ratio.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (lock) {
            if (newFrame) {
                // The upload happens inside the lock, so setYuvData cannot refill or replace the
                // planes while GL reads them. A size change forces glTexImage2D, and otherwise the
                // existing textures are updated in place.
                boolean realloc = frameWidth != texWidth || frameHeight != texHeight;
                upload(textures[0], frameWidth, frameHeight, yPlane, realloc);
                // The chroma textures use the same rounded-down half sizes as setYuvData's cSize.
                upload(textures[1], frameWidth / 2, frameHeight / 2, uPlane, realloc);
                upload(textures[2], frameWidth / 2, frameHeight / 2, vPlane, realloc);
                texWidth = frameWidth;
                texHeight = frameHeight;
                newFrame = false;
            }
        }
        // Until the first upload, or if the program failed, only the black clear colour is shown.
        if (texWidth == 0 || program == 0)
            return;

        // The callback runs before the copy below, so coordinates it writes apply to this same
        // frame.
        if (mCallback != null)
            mCallback.transctPTZ();
        coordBuffer.put(coordVertices).position(0);

        GLES20.glUseProgram(program);
        // A stride of 8 bytes means two floats per vertex.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, coordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);

        int[] handles = {yHandle, uHandle, vHandle};
        for (int i = 0; i < 3; i++) {
            // Texture unit i is bound to sampler i: Y on unit 0, U on unit 1, V on unit 2.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(handles[i], i);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    private static void upload(int texture, int w, int h, ByteBuffer data, boolean realloc) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        if (realloc) {
            // GL_LUMINANCE stores one byte per texel, matching one byte per sample in each plane.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
        } else {
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, w, h,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
        }
    }

    private static FloatBuffer floatBuffer(int n) {
        // GL reads the floats in native byte order, so the buffer must use it.
        return ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    private static String readRawText(String name) {
        Context context = SdkConfig.getAppContext();
        if (context == null) {
            LogUtils.println(TAG, "no app context for shader " + name);
            // The empty text is passed on to shader compilation as is.
            return "";
        }
        try {
            // The raw resource id is looked up by name and type at run time.
            InputStream in = context.getResources().openRawResource(MyStaticObject.getResourceId(context, name, "raw"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtils.println(TAG, "cannot read shader " + name + ": " + e);
            return "";
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A failed shader is deleted and 0 is returned, which createProgram checks before linking.
        if (status[0] == 0) {
            LogUtils.println(TAG, "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vs == 0 || fs == 0)
            return 0;
        int prog = GLES20.glCreateProgram();
        GLES20.glAttachShader(prog, vs);
        GLES20.glAttachShader(prog, fs);
        GLES20.glLinkProgram(prog);
        int[] status = new int[1];
        GLES20.glGetProgramiv(prog, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            LogUtils.println(TAG, "program link failed: " + GLES20.glGetProgramInfoLog(prog));
            // A failed link yields 0, the value onDrawFrame treats as no program.
            GLES20.glDeleteProgram(prog);
            return 0;
        }
        return prog;
    }
}
