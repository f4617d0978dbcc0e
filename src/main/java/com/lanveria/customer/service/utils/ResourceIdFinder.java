package com.lanveria.customer.service.utils;

import android.content.Context;

/**
 * Looks up the app's resources by name.
 */
public class ResourceIdFinder {

	private static ResourceIdFinder instance;
	private final Context context;

	private ResourceIdFinder(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ResourceIdFinder getInstance(Context context) {
		if (instance == null) {
			instance = new ResourceIdFinder(context);
		}
		return instance;
	}

	private int find(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public int getIdRes(String name) {
		return find(name, "id");
	}

	public int getDrawableRes(String name) {
		return find(name, "drawable");
	}

	public int getStringRes(String name) {
		return find(name, "string");
	}
}
