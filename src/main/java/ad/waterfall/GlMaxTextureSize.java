/*
 * Finds the GPU's maximum texture size by building a throwaway OpenGL ES 2 context on a small
 * pbuffer surface, making it current on the calling thread and reading GL_MAX_TEXTURE_SIZE. The
 * context, surface and display connection are torn down before returning.
 */
package ad.waterfall;

import android.opengl.EGL14;
import android.opengl.GLES20;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GlMaxTextureSize
{
    public static int queryMaxTextureSize()
    {
    	int maxSize = 0;
        int[] version = new int[2];
        EGL10 egl10 = (EGL10)EGLContext.getEGL();
        EGLDisplay display = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl10.eglInitialize(display, version);

        int[] configAttr = {EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE };
        int[] numConfig = new int[1];
        // The first call passes no array and only counts matching configs; the second call fills
        // an array of exactly that size.
        egl10.eglChooseConfig(display, configAttr, null, 0, numConfig);
        int configSize = numConfig[0];
        EGLConfig[] eglConfigs = new EGLConfig[configSize];
        egl10.eglChooseConfig(display, configAttr, eglConfigs, configSize,
                numConfig);
        // The first matching config is used for both the context and the surface.
        EGLConfig config = eglConfigs[0];

        int[] ctxAttrib = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
        EGLContext eglctx = egl10.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                ctxAttrib);

        int[] surfaceAttrs = {EGL10.EGL_WIDTH, 100, EGL10.EGL_HEIGHT,
                100, EGL10.EGL_NONE };
        EGLSurface eglSurface = egl10.eglCreatePbufferSurface(display, config,
                surfaceAttrs);

        // GL queries need a current context on this thread, so the pbuffer surface exists only to
        // allow this call.
        egl10.eglMakeCurrent(display, eglSurface, eglSurface, eglctx);

        int[] bufLen = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE,bufLen,0);
        maxSize = bufLen[0];

        egl10.eglDestroySurface(display, eglSurface);
        egl10.eglDestroyContext(display, eglctx);
        egl10.eglTerminate(display);
        return maxSize;
    }
}
