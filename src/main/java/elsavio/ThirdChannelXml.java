/*
 * Reads channel URLs from an XML asset into the shared ThirdChannelData. The constructor stores
 * the context and publishes the instance as mThirdChannelXml, so it must run before either method
 * is reached through that field.
 */
package elsavio;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class ThirdChannelXml
{
	public static ThirdChannelXml	mThirdChannelXml	= null;

	private Context					mContext;

	public ThirdChannelXml(Context context)
	{
		mContext = context;
		mThirdChannelXml = this;
	}

	public boolean isFileExistsInAssets(String path)
	{
		try
		{
			// Opening and closing the asset is the existence test; any IOException, not only a
			// missing file, yields false.
			mContext.getAssets().open(path).close();
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	// <channel notifyurl="" debugurl="" channelurl=""/>
	public void readChannelXml(String path) throws Exception
	{
		InputStream in = mContext.getAssets().open(path);
		try
		{
			// Only attributes of the root element are read; an absent attribute gives an empty
			// string.
			Element channel = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			ThirdChannelData.mThirdChannelData.notifyUrl = channel.getAttribute("notifyurl");
			ThirdChannelData.mThirdChannelData.debugUrl = channel.getAttribute("debugurl");
			ThirdChannelData.mThirdChannelData.channelUrl = channel.getAttribute("channelurl");
		}
		finally
		{
			// The stream is closed even when parsing throws.
			in.close();
		}
	}
}
