/*
 * Base for a payment result listener; each new instance replaces the static mThirdXmPay.
 */
package elsavio;

public abstract class ThirdXmPay
{
	public static ThirdXmPay	mThirdXmPay	= null;

	public ThirdXmPay()
	{
		mThirdXmPay = this;
	}

	// result 5: 二维码已生成, pic为小图地址; 6: 支付失败
	public abstract void payResult(int result, String pic, String price, String orderid, String productNum);
}
