package EvdeVan;

/**
 * A name with an associated text.
 */
public class NamedText extends BaseEntry {

	private String name = "";
	private String text = "";

	public NamedText() {
		this("", "");
	}

	public NamedText(String name, String text) {

		this.name = name;
		this.text = text;
	}

	public String getName() {

		return name;
	}

	public void setText(String value) {
		this.text = value;
	}

	public String getText() {

		return text;
	}

	public void appendWord(String following) {

		if (text.length() > 0)
			text += " ";

		text += following;
	}

	public void appendText(String following, boolean space) {
		if (text.length() > 0 && space) {
			text += " ";
		}

		text += following;
	}

	/**
	 * Checks if the name is expected one.
	 *
	 * @param expName expected name
	 *
	 * @return true if names match (case insensitive)
	 */
	public boolean isNamed(String expName) {

		return (expName.equalsIgnoreCase(name));
	}

}
