/*
 * One static slot. GTMUtil stores the container here only when it loaded successfully, so readers
 * get null until then and must check for it.
 */
package com.gs.apputil.util;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * The tag manager container that GTMUtil loaded, for the screens that read its values.
 */
public class ContainerHolderSingleton {
	private static ContainerHolder containerHolder;

	public static ContainerHolder getContainerHolder() {
		return containerHolder;
	}

	public static void setContainerHolder(ContainerHolder holder) {
		containerHolder = holder;
	}
}
