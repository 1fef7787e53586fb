package elsavio.alipay;

import java.util.HashMap;
import java.util.Map;

// 网关应答的各字段, 按应答里的元素名存放
public class PayInfo
{
	Map<String, String>	fields	= new HashMap<String, String>();

	public String getIsSuccess()
	{
		return fields.get("is_success");
	}

	public String getError()
	{
		return fields.get("error");
	}

	public String getResultCode()
	{
		return fields.get("result_code");
	}

	public String getPic()
	{
		return fields.get("pic_url");
	}

	public String getPicSmall()
	{
		return fields.get("small_pic_url");
	}

	public String getTradeNo()
	{
		return fields.get("trade_no");
	}

	public String getOutTradeNo()
	{
		return fields.get("out_trade_no");
	}

	public String getBody()
	{
		return fields.get("body");
	}

	public String getPayFee()
	{
		return fields.get("total_fee");
	}

	public String getPayTime()
	{
		return fields.get("gmt_payment");
	}
}
