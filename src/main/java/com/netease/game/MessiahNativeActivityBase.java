package com.netease.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Takes the window's surface for the engine: the window draws nothing itself, and each surface it
 * creates or destroys is handed to the engine's renderer.
 */
public abstract class MessiahNativeActivityBase extends Activity implements SurfaceHolder.Callback2
{
	public abstract void NativeOnSurfaceCreated(Surface surface, int width, int height);
	public abstract void NativeOnSurfaceDestroyed(Surface surface);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().takeSurface(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
	}

	/**
	 * Called after each creation and on every size or format change: the engine gets the surface
	 * with its current size.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		NativeOnSurfaceCreated(holder.getSurface(), width, height);
	}

	@Override
	public void surfaceRedrawNeeded(SurfaceHolder holder)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		NativeOnSurfaceDestroyed(holder.getSurface());
	}
}
