package com.mirelor.exttestlib;

import java.util.TimerTask;

/**
 * Timer调用的计时任务
 */
class CountdownTask extends TimerTask
{
	final MirelorDeviceTest deviceTest;

	CountdownTask(final MirelorDeviceTest deviceTest)
	{
		super();
		this.deviceTest = deviceTest;
	}

	public void run()
	{
		if (this.deviceTest.k == 7)
		{
			this.deviceTest.I--;
			if (this.deviceTest.I > 0)
			{
				this.deviceTest.O.onMeasuring(this.deviceTest.k, this.deviceTest.I);
			} else
			{
				// Q is cancelled before the error view opens, so this branch runs at most once.
				this.deviceTest.Q.cancel();
				this.deviceTest.showErrorView(3000);
			}
		}
	}
}
