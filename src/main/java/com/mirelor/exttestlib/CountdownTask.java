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
		if (this.deviceTest.state == 7)
		{
			this.deviceTest.countDown--;
			if (this.deviceTest.countDown > 0)
			{
				this.deviceTest.callback.onMeasuring(this.deviceTest.state, this.deviceTest.countDown);
			} else
			{
				// countDownTimer is cancelled before the error view opens, so this branch runs at most once.
				this.deviceTest.countDownTimer.cancel();
				this.deviceTest.showErrorView(3000);
			}
		}
	}
}
