/*
 * Holds the channel's notify, debug and channel URLs in one shared instance; ThirdChannelXml fills
 * the package-private fields, which stay empty until then.
 */
package elsavio;

public class ThirdChannelData
{
	public static ThirdChannelData	mThirdChannelData	= new ThirdChannelData();

	String							notifyUrl			= "";
	String							debugUrl			= "";
	String							channelUrl			= "";

	public String getNotifyUrl()
	{
		return notifyUrl;
	}

	public String getDebugUrl()
	{
		return debugUrl;
	}

	public String getChannelUrl()
	{
		return channelUrl;
	}
}
