/*
 * Re-registers the push alias for every broadcast this receiver gets, ignoring the action and
 * extras.
 */
package com.caldetec.android.sportshappy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldetec.android.sportshappy.utils.PushAliasHelper;

public class RegularStuffReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		PushAliasHelper.setPushAlias(context);
		
	}
}
