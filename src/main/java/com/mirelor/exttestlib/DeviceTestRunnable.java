package com.mirelor.exttestlib;

/**
 * 实现了Runnable
 */
class DeviceTestRunnable implements Runnable
{
	/**
	 * Test object that run() acts on; every value run() reads comes from it.
	 */
	final MirelorDeviceTest deviceTest;

	DeviceTestRunnable(final MirelorDeviceTest deviceTest)
	{
		super();
		this.deviceTest = deviceTest;
	}

	public void run()
	{
		// The two calls on the test object run in this order: audioLink.close() first, then the error view.
		this.deviceTest.audioLink.close();
		this.deviceTest.showErrorView(this.deviceTest.errorViewMillis);
	}
}
