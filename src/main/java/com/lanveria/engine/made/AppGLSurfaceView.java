/*
 * The engine's GL view requests an OpenGL ES 2.0 context and runs a renderer that forwards surface
 * creation, size changes and each frame to GhostLib, with FPSController around it. Back and menu
 * presses are queued to the engine on the GL thread.
 */
package com.lanveria.engine.made;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;

import com.lanveria.entity.common.FPSController;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's GL view. Its GL thread is the Lua thread; the renderer hands frames and key
 * presses to the engine on it.
 */
public class AppGLSurfaceView extends GLSurfaceView {

	public AppGLSurfaceView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		// Focusable in touch mode, the view receives key events, so onKeyDown sees back and menu.
		setFocusableInTouchMode(true);
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				// The frame counter is set up before the engine creates its surface resources.
				FPSController.onSurfaceCreated();
				GhostLib.onSurfaceCreated();
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				GhostLib.onSurfaceChanged(width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				GhostLib.onDrawFrame();
				// Frame timing runs after the engine has drawn.
				FPSController.onDrawFrame();
			}
		});
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU) {
			// Other keys get the view's default handling.
			return super.onKeyDown(keyCode, event);
		}
		// keyCode is final so the queued runnable can hand it to the engine on the GL thread.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				GhostLib.onKeyDown(keyCode);
			}
		});
		// Returning true consumes the press, so back does not reach the activity's default
		// handling.
		return true;
	}
}
