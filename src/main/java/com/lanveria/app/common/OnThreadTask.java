package com.lanveria.app.common;

/**
 * A piece of background work run by SyncTaskSimpleWrap, with its UI follow-up.
 */
public abstract class OnThreadTask {

	public boolean backPressed = false;

	public LanveriaProgressDialog progressDialog;

	/**
	 * Filled in by ThreadTask.start before the task is executed.
	 */
	public String tips;

	public abstract void onThreadRun();

	public abstract void onAfterUIRun();

	public abstract void onUIBackPressed();
}
