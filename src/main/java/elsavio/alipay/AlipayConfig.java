/*
 * Public static settings that AlipaySubmit reads on every request, so changing them affects later
 * calls.
 */
package elsavio.alipay;

public class AlipayConfig
{
	// 合作身份者ID与MD5密钥: 占位值, 商户换成自己的
	public static String	partner			= "2088000000000000";
	public static String	key				= "placeholder-md5-key";

	public static String	input_charset	= "utf-8";

	// 支付宝网关; 系统属性 alipay.gateway 可指向别处
	public static String	gateway			= System.getProperty("alipay.gateway", "https://mapi.alipay.com/gateway.do");
}
