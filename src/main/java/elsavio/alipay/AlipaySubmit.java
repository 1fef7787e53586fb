/*
 * Signs a parameter map with MD5 and posts it as a form to the gateway. Parameters are filtered
 * and sorted by key, joined raw with the key appended for signing, then joined URL-encoded for the
 * body, and the whole response text is returned.
 */
package elsavio.alipay;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

public class AlipaySubmit
{
	// 签名(MD5)后把请求POST到网关, 返回网关的应答; strMethod与strButtonName此处不用
	public static String buildRequest(String strMethod, String strButtonName, Map<String, String> sParaTemp)
			throws Exception
	{
		// A TreeMap sorts keys, so the signed string is the same whatever order the input map has.
		Map<String, String> sPara = new TreeMap<String, String>();
		// Null or empty values and any sign or sign_type entry, in any letter case, are dropped
		// before signing.
		for (Map.Entry<String, String> e : sParaTemp.entrySet())
			if (e.getValue() != null && e.getValue().length() > 0 && !e.getKey().equalsIgnoreCase("sign")
					&& !e.getKey().equalsIgnoreCase("sign_type"))
				sPara.put(e.getKey(), e.getValue());
		// For {b=2, a=1} the digest covers "a=1&b=2" followed by the key.
		byte[] md5 = MessageDigest.getInstance("MD5").digest(
				(join(sPara, false) + AlipayConfig.key).getBytes(AlipayConfig.input_charset));
		// %032x pads to 32 lowercase hex digits, keeping leading zeros that the BigInteger would
		// otherwise lose.
		sPara.put("sign", String.format("%032x", new BigInteger(1, md5)));
		sPara.put("sign_type", "MD5");

		HttpURLConnection conn = (HttpURLConnection) new URL(AlipayConfig.gateway).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset="
				+ AlipayConfig.input_charset);
		OutputStream out = conn.getOutputStream();
		// The body carries the sign fields, which were added after the digest and so are not part
		// of it.
		out.write(join(sPara, true).getBytes(AlipayConfig.input_charset));
		out.close();
		// The \A delimiter makes the whole stream one token; an empty reply returns "".
		Scanner answer = new Scanner(conn.getInputStream(), AlipayConfig.input_charset).useDelimiter("\\A");
		return answer.hasNext() ? answer.next() : "";
	}

	private static String join(Map<String, String> sPara, boolean encode) throws Exception
	{
		StringBuilder s = new StringBuilder();
		// An ampersand is placed only between pairs, never before the first.
		for (Map.Entry<String, String> e : sPara.entrySet())
			s.append(s.length() > 0 ? "&" : "").append(e.getKey()).append('=')
					.append(encode ? URLEncoder.encode(e.getValue(), AlipayConfig.input_charset) : e.getValue());
		return s.toString();
	}
}
