/*
 * Carries one order's id, product name, price and quantity as strings. Each construction replaces
 * the static mThirdPayData, so only the newest order is reachable there.
 */
package elsavio;

public class ThirdPayData
{
	public static ThirdPayData	mThirdPayData	= null;

	private String				orderid;
	private String				productName;
	private String				price;
	private String				productNum;

	public ThirdPayData(String orderid, String productName, String price, String productNum)
	{
		this.orderid = orderid;
		this.productName = productName;
		this.price = price;
		this.productNum = productNum;
		mThirdPayData = this;
	}

	public String getOrderid()
	{
		return orderid;
	}

	public String getProductName()
	{
		return productName;
	}

	public String getPrice()
	{
		return price;
	}

	public String getProductNum()
	{
		return productNum;
	}
}
