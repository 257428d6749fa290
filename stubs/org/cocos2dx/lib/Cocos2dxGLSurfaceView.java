// Stand-in for the cocos2d-x engine's game view (org.cocos2dx.lib), which can't be had here: a plain
// solid black view in place of the GL surface, with its own "GL thread" that runs queued work in order.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxGLSurfaceView extends View {
	private static Cocos2dxGLSurfaceView instance;

	private final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "GLThread");
		t.setDaemon(true);
		return t;
	});

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		instance = this;
	}

	/** The view last created, the one the game draws in. */
	public static Cocos2dxGLSurfaceView getInstance() {
		return instance;
	}

	/** Runs the work on the view's GL thread, after the work queued before it. */
	public void queueEvent(Runnable r) {
		glThread.execute(r);
	}
}
