/*
 * Wraps the text in a span whose style attribute is the first argument. With no arguments it
 * throws ConnectorException2.
 */
package EvdeVan;

public class SpanFunction extends FormatterBase implements AggregateFunction
{
  public SpanFunction()
  {
  }

  @Override
  public String format(String text, String args[]) throws ConnectorException2
  {
    int length = 1;
    if (args.length < length)
    {
      throw new ConnectorException2(SettingsUtil.getSourceName(this), "You must set one parameter.");
    }

    StringBuffer sb = new StringBuffer();

    // Example: args {"color:red"} and text "hi" give <span style=color:red>hi</span>, with no
    // quotes around the style value.
    sb.append("<span style="); 
    sb.append(args[0]);
    sb.append(">");

    sb.append(text);

    sb.append("</span>");

    return sb.toString();
  }
}
