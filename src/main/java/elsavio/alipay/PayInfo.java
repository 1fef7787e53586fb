/*
 * Exposes three of the stored fields, each null when the reply lacked it.
 */
package elsavio.alipay;

import java.util.HashMap;
import java.util.Map;

// 网关应答的各字段, 按应答里的元素名存放
public class PayInfo
{
	/**
	 * Package-private so PayInfoHandler can fill it while parsing.
	 */
	Map<String, String>	fields	= new HashMap<String, String>();

	public String getIsSuccess()
	{
		return fields.get("is_success");
	}

	public String getResultCode()
	{
		return fields.get("result_code");
	}

	public String getPicSmall()
	{
		return fields.get("small_pic_url");
	}
}
