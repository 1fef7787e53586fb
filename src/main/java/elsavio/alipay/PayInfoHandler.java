/*
 * Collects each element's trimmed text into a PayInfo keyed by qualified name; a repeated name
 * keeps its last value.
 */
package elsavio.alipay;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class PayInfoHandler extends DefaultHandler
{
	private PayInfo			payInfo	= new PayInfo();

	private StringBuilder	text	= new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		// Resetting here keeps a parent's text before a child out of the child's value.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		// A parent closing after its children stores only the text after its last child, usually
		// whitespace, so containers map to "".
		payInfo.fields.put(qName, text.toString().trim());
		text.setLength(0);
	}

	public PayInfo getPayInfo()
	{
		return payInfo;
	}
}
