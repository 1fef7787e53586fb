/*
 * Starts a QR-code payment request on a worker thread and reports the outcome through
 * ThirdXmPay.payResult. The worker first loads an optional channel XML from the assets, then picks
 * the notify URL (the debug URL in debug mode) and builds the precreate parameters from the stored
 * order data. It submits them with AlipaySubmit and parses the reply with a SAX handler into
 * payInfo. getPayInfo turns that into status 5 for success or 6 for failure. The init and destroy
 * hooks do nothing.
 */
package elsavio.tv;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import elsavio.ThirdChannelData;
import elsavio.ThirdChannelXml;
import elsavio.ThirdPayData;
import elsavio.ThirdXmPay;
import elsavio.ThirdXmSdk;
import elsavio.alipay.AlipayConfig;
import elsavio.alipay.AlipaySubmit;
import elsavio.alipay.PayInfo;
import elsavio.alipay.PayInfoHandler;

public class ThirdSdkAlipay extends ThirdXmSdk
{
	private PayInfo payInfo = null;

	String			TAG		= "ThirdSdkAlipay";
	@Override
	public void xminitsdk()
	{
		initsdk();

	}

	private void initsdk()
	{
		// 电视直播没有初始化
	}

	@Override
	public void xmpay()
	{
		// A new thread is started on every call, so network work stays off the caller's thread.
		new Thread(alipay).start();

	}

	private Runnable	alipay	= new Runnable()
								{
									public void run()
									{
										paysdk();
									}
								};

	private void paysdk()
	{
		// The channel file is optional; a missing file or a read error is logged, and the request
		// still goes ahead with the channel data already held.
		boolean bResult = ThirdChannelXml.mThirdChannelXml.isFileExistsInAssets("channelxml/xmalipaytv.xml");
		if (bResult)
		{
			try
			{
				ThirdChannelXml.mThirdChannelXml.readChannelXml("channelxml/xmalipaytv.xml");
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.i(TAG, "channelxml e = " + e.toString());
			}
		}

		String url = "";
		// The channel URL is appended to either the debug or the notify base URL; the result is
		// sent as notify_url.
		if (ThirdXmSdk.mThirdXmSdk.getIsDebugModel())
			url = ThirdChannelData.mThirdChannelData.getDebugUrl() + ThirdChannelData.mThirdChannelData.getChannelUrl();
		else
			url = ThirdChannelData.mThirdChannelData.getNotifyUrl() + ThirdChannelData.mThirdChannelData.getChannelUrl();

		Map<String, String> sParaTemp = new HashMap<String, String>();
		sParaTemp.put("service", "alipay.acquire.precreate");
		sParaTemp.put("partner", AlipayConfig.partner);
		sParaTemp.put("_input_charset", AlipayConfig.input_charset);
		sParaTemp.put("sign_type", "MD5");
		sParaTemp.put("notify_url", url);
		sParaTemp.put("alipay_ca_request", "2");

		sParaTemp.put("out_trade_no", ThirdPayData.mThirdPayData.getOrderid());
		sParaTemp.put("subject", ThirdPayData.mThirdPayData.getProductName());
		sParaTemp.put("product_code", "QR_CODE_OFFLINE");
		sParaTemp.put("total_fee", ThirdPayData.mThirdPayData.getPrice());
		sParaTemp.put("seller_id", AlipayConfig.partner);
		String sHtmlText;
		try
		{
			// An empty or null reply skips parsing, so payInfo keeps whatever value it held
			// before.
			sHtmlText = AlipaySubmit.buildRequest("", "", sParaTemp);
			if (sHtmlText != null && sHtmlText.length() > 0)
				payInfoXmlParser(sHtmlText);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.i(TAG, "sHtmlText e = " + e.toString());
		}

		if (payInfo != null)
			getPayInfo();
	}

	private void payInfoXmlParser(String sInfo)
	{
		InputStream payInfoStream = null;
		try
		{
			payInfoStream = StringTOInputStream(sInfo);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.i(TAG, "payInfoStream e = " + e.toString());
		}
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try
		{
			// Turns off external general and parameter entities so that the server reply cannot
			// make the parser load outside content; parsers that reject these features still
			// parse.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
			// the parser may not support these features
		}
		if (payInfoStream != null)
		{
			try
			{
				SAXParser parser = factory.newSAXParser();
				PayInfoHandler saxHandler = new PayInfoHandler();
				parser.parse(payInfoStream, saxHandler);
				payInfo = saxHandler.getPayInfo();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.i(TAG, "SAXParserFactory e = " + e.toString());
			}
		}
	}

	/**
	 * Status 5 is sent only when is_success is T and result_code is SUCCESS; F, or T with any
	 * other result code, sends 6. Any other is_success value sends nothing.
	 */
	private void getPayInfo()
	{
		String is_success = payInfo.getIsSuccess();
		String result_code = payInfo.getResultCode();
		String pic_small = payInfo.getPicSmall();

		if (is_success.equalsIgnoreCase("F"))
		{
			ThirdXmPay.mThirdXmPay.payResult(6, pic_small,
					ThirdPayData.mThirdPayData.getPrice(), ThirdPayData.mThirdPayData.getOrderid(),
					ThirdPayData.mThirdPayData.getProductNum());
		}
		else if (is_success.equalsIgnoreCase("T"))
		{
			if (result_code.equalsIgnoreCase("SUCCESS"))
			{
				ThirdXmPay.mThirdXmPay.payResult(5, pic_small,
						ThirdPayData.mThirdPayData.getPrice(), ThirdPayData.mThirdPayData.getOrderid(),
						ThirdPayData.mThirdPayData.getProductNum());
			}
			else if (result_code.equalsIgnoreCase("FAIL"))
			{
				ThirdXmPay.mThirdXmPay.payResult(6, pic_small,
						ThirdPayData.mThirdPayData.getPrice(), ThirdPayData.mThirdPayData.getOrderid(),
						ThirdPayData.mThirdPayData.getProductNum());
			}
			else
			{
				ThirdXmPay.mThirdXmPay.payResult(6, pic_small,
						ThirdPayData.mThirdPayData.getPrice(), ThirdPayData.mThirdPayData.getOrderid(),
						ThirdPayData.mThirdPayData.getProductNum());
			}
		}
	}

	/**
	 * ISO-8859-1 maps each char from 0 to 255 to one byte; the parser then decodes the bytes using
	 * the XML's own encoding rules.
	 */
	private InputStream StringTOInputStream(String in) throws Exception
	{
		return new ByteArrayInputStream(in.getBytes("ISO-8859-1"));
	}

	@Override
	public void xmdestroy()
	{
		destroysdk();
	}

	private void destroysdk()
	{
		// 电视直播版本 暂不需要
	}

}
