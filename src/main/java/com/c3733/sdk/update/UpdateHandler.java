/*
 * Runs on the Looper of the thread that built Update and turns message 2 into the end of the
 * update; other codes are ignored.
 */
package com.c3733.sdk.update;

import android.os.Handler;
import android.os.Message;

import com.c3733.sdk.utils.SDKUtil;

//升级
final class UpdateHandler extends Handler
{
	private Update update;
	
	UpdateHandler(Update update)
	{
		super();
		this.update = update;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 2:
				update.done = true;
				SDKUtil.updateDone();
				break;
		}
	}
}
