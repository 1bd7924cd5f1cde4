/*
 * Starts ACRA crash reporting when the application process is created, after the base Application
 * setup has run.
 */
package com.jalsario.aster;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Initializes ACRA error reporting
 */
@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class CoolApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
	}
}
