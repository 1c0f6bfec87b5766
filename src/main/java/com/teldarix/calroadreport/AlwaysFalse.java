/*
 * Fallback up-navigation listener that always declines, so unhandled up navigation reports false.
 */
package com.teldarix.calroadreport;

import androidx.navigation.ui.AppBarConfiguration;

public final class AlwaysFalse implements AppBarConfiguration.OnNavigateUpListener
{

	public static final AlwaysFalse INSTANCE = new AlwaysFalse();

	@Override
	public boolean onNavigateUp()
	{
		return false;
	}
}
