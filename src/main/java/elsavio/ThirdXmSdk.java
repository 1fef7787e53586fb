/*
 * Base for a payment SDK with init, pay and destroy steps; the newest instance becomes
 * mThirdXmSdk, with debug mode off unless a subclass sets it.
 */
package elsavio;

public abstract class ThirdXmSdk
{
	public static ThirdXmSdk	mThirdXmSdk		= null;

	protected boolean			mIsDebugModel	= false;

	public ThirdXmSdk()
	{
		mThirdXmSdk = this;
	}

	public boolean getIsDebugModel()
	{
		return mIsDebugModel;
	}

	public abstract void xminitsdk();

	public abstract void xmpay();

	public abstract void xmdestroy();
}
