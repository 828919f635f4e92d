/*
 * Gives a MediaCodec decoder a Surface to render into and turns each decoded frame into an OpenGL
 * ES texture. The constructor creates an EGL display, an ES 2 context that shares the caller's
 * current context, and a pbuffer, and makes them current. It then wraps a new texture in a
 * SurfaceTexture and a Surface. onFrameAvailable sets frameAvailable under frameLock, and
 * awaitFrame waits for it, clears it and latches the image with updateTexImage, which needs this
 * context current on the calling thread.
 */
package com.yixia.videoeditor.mediacodec;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

public class DecodeOutputSurface implements SurfaceTexture.OnFrameAvailableListener{

	private String TAG = "DecodeOutputSurface";
	private boolean DEBUG = true;
	private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
	private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
	private EGLSurface pbufferSurface;
	private Surface surface = null;
	private int textureId = 0;
	private int glVersion;
	private Object frameLock = new Object();
	/**
	 * The handshake between onFrameAvailable and awaitFrame, guarded by frameLock; at most one
	 * frame may be pending.
	 */
	private boolean frameAvailable = false;
	private EGLConfig eglConfig;
	private SurfaceTexture surfaceTexture;
	/**
	 * Must run on the thread that will call awaitFrame, since makeCurrent binds the context there;
	 * it shares objects with whatever context is current on the caller.
	 */
	DecodeOutputSurface(int width,int height)
	{
		initEgl(width, height, EGL14.eglGetCurrentContext());
		makeCurrent();
		int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        surfaceTexture= new SurfaceTexture(textureId);
        surface = new Surface(surfaceTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
        Log.e(TAG, "mcsrc outputsurface create thread id:" + Thread.currentThread().getId());
	}
	
	 /**
	  * Asks for an RGBA8888 config renderable with ES 2 and takes the first match. If nothing
	  * matches, eglChooseConfig can still succeed with numConfigs 0, leaving configs[0] null,
	  * which initEgl treats as failure.
	  */
	 private EGLConfig chooseConfig() {
	        int[] attribList = {
	                EGL14.EGL_RED_SIZE, 8,
	                EGL14.EGL_GREEN_SIZE, 8,
	                EGL14.EGL_BLUE_SIZE, 8,
	                EGL14.EGL_ALPHA_SIZE, 8,
	                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
	                EGL14.EGL_NONE, 0,      // placeholder for recordable [@-3]
	                EGL14.EGL_NONE
	        };
	        EGLConfig[] configs = new EGLConfig[1];
	        int[] numConfigs = new int[1];
	        if (!EGL14.eglChooseConfig(eglDisplay, attribList, 0, configs, 0, configs.length,
	                numConfigs, 0)) {
	            Log.w(TAG, "mcsrc unable to find RGB8888 / 2 EGLConfig");
	            return null;
	        }
	        return configs[0];
	    }
	 
	 /**
	  * After releasing the Surface and SurfaceTexture, unbinds and destroys the context and
	  * terminates the display. The fields then go back to their none values, so a second call
	  * skips the EGL work.
	  */
	 public void release() {
	        if (surface != null) {
	            surface.release();
	            surface = null;
	        }
            if (surfaceTexture != null) {
            	surfaceTexture.release();
            	surfaceTexture = null;
            }
	        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
	            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE,
	                    EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
	            EGL14.eglDestroyContext(eglDisplay, eglContext);
	            EGL14.eglReleaseThread();
	            EGL14.eglTerminate(eglDisplay);
	        }

	        eglDisplay = EGL14.EGL_NO_DISPLAY;
	        eglContext = EGL14.EGL_NO_CONTEXT;
	        eglConfig = null;
	 }
	 
	 public void getTransformMatrix(float[] mtx) {
	    if (surfaceTexture != null) {
	    	surfaceTexture.getTransformMatrix(mtx);
	    }
	 }
	 
	 /**
	  * Initializes the default display, picks a config, and creates an ES 2 context sharing
	  * sharedContext plus a width by height pbuffer. It returns false at the first step that
	  * fails. The pbuffer lets the context be made current without a window.
	  */
	 public boolean initEgl(int width,int height,EGLContext sharedContext)
	 {
		 eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		 
		 if(eglDisplay== EGL14.EGL_NO_DISPLAY)
		 {
			Log.d(TAG, "mcsrc unable to get EGL14 display");
	        return false;
		 }

		 // eglInitialize writes the major version to index 0 and the minor version to index 1.
		 int[]  version = new int[2];
		 if(!EGL14.eglInitialize(eglDisplay, version, 0, version, 1))
		 {
			 eglDisplay = null;
			 Log.d(TAG, "mcsrc unable to initialize EGL14");
			 return false;
		 }
		 EGLConfig config = chooseConfig();
		 
		 if(config == null)
		 {
			 Log.d(TAG, "mcsrc get Config failed!");
			 return false;
		 }
	        
		 int[] attrib_list = {
				 EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
				 EGL14.EGL_NONE
		 };
		 EGLContext context = EGL14.eglCreateContext(eglDisplay, config, sharedContext,
				 attrib_list, 0);
		 eglConfig = config;
	     eglContext = context;
	     glVersion = 2;

		 int[] surfaceAttribs = {
				 EGL14.EGL_WIDTH, width,
				 EGL14.EGL_HEIGHT, height,
				 EGL14.EGL_NONE
		 };
		 pbufferSurface = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig,
				 surfaceAttribs, 0);
		 if(pbufferSurface == EGL14.EGL_NO_SURFACE)
		 {
			 Log.d(TAG, "mcsrc eglCreatePbufferSurface failed");
			 return false;
		 }		 
		return true;
	 }
	 
	 /**
	  * Binds the pbuffer as both draw and read surface on the calling thread; a failure is only
	  * logged.
	  */
	 public void makeCurrent()
	 {
			if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
		            Log.d(TAG, "mcsrc NOTE: makeCurrent w/o display");
		    }
	        if (!EGL14.eglMakeCurrent(eglDisplay, pbufferSurface, pbufferSurface,
	                eglContext)) {
	            Log.d(TAG, "mcsrc eglMakeCurrent(draw,read) failed");
	        }
	 }

	 public Surface getSurface() { return surface; }
	 
	 /**
	  * Waits on frameLock, logging and waiting again every 3 s, so it blocks with no limit if no
	  * frame arrives; an interrupt becomes a RuntimeException. The flag is cleared before
	  * latching, so the next callback can set it again. Any normal return is true.
	  */
	 public boolean awaitFrame() { 
	        synchronized (frameLock) {
	            while (!frameAvailable) {
	                try {
	                    // Wait for onFrameAvailable() to signal us; a timeout is logged and waiting goes on.
	                    frameLock.wait(3000);
	                    if (!frameAvailable){
	                        Log.d(TAG, "mcsrc Surface frame wait timed out");
	                    }
	                } catch (InterruptedException ie) {
	                    throw new RuntimeException(ie);
	                }
	            }
	            frameAvailable = false;
	        }
	        
	        // Latch the data.
	        Log.e(TAG, "mcsrc updateTexImage thread id:" + Thread.currentThread().getId());
	        // Latches the newest frame into textureId and updates the matrix that
	        // getTransformMatrix reads.
	        surfaceTexture.updateTexImage();
	        return true;
	    }
	 
	 public int getTextureId() { return textureId; }

	@Override
	public void onFrameAvailable(SurfaceTexture st) {
		 if (DEBUG) Log.d(TAG, "mcsrc new frame available");
		 synchronized (frameLock) {
	            if (frameAvailable) {
	                throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
	            }
	            frameAvailable = true;
	            frameLock.notifyAll();
		 }
	}

}
