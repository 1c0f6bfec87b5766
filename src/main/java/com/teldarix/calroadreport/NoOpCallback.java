/*
 * Ignores the ads SDK initialization-complete callback; the shared INSTANCE passed to
 * MobileAds.initialize makes completion do nothing.
 */
package com.teldarix.calroadreport;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class NoOpCallback implements OnInitializationCompleteListener
{

	public final static NoOpCallback INSTANCE = new NoOpCallback();

	@Override
	public final void onInitializationComplete(final InitializationStatus initializationStatus)
	{

	}
}
