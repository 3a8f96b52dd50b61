/*
 * Sets the current thread's context class loader to this app's class loader when the Application
 * is constructed.
 */
package com.velriren.finddifferences;

import android.app.Application;

public class FindDifferenceApp extends Application {

	public FindDifferenceApp() {
		fixClassLoaderIssue();
	}

	private static void fixClassLoaderIssue() {

		ClassLoader myClassLoader = FindDifferenceApp.class
				.getClassLoader();
		Thread.currentThread().setContextClassLoader(myClassLoader);

	}
}
