/*
 * Holds namespace state for one XML element: an element id, element and attribute namespace lists
 * handed to an XmlScanner, and a list of used prefixes. pushNs adds a prefix only when isUsed
 * finds no match, so the list holds no repeats as judged by TextBuffer.isSame. popNs removes one
 * match. reset empties all three lists and sets the id to -1.
 */
package EvdeVan;

class NamespaceTracker
{
  private int elementId;
  private StringList elementNs = new StringList();
  private StringList attrNs = new StringList();
  private StringList usedNs = new StringList();

  public NamespaceTracker() {
    reset();
  }

  public void reset() {
    this.usedNs.clear();
    // -1 marks that no element id has been set yet.
    this.elementId = -1;
    this.elementNs.clear();
    this.attrNs.clear();
  }

  public int getElementId()
  {
    return this.elementId;
  }

  public void setElementId(int eid) {
    this.elementId = eid;
  }

  public void applyTo(XmlScanner reader) {
    reader.bindElementNamespaces(this.elementNs);
    reader.bindAttributeNamespaces(this.attrNs);
  }

  public boolean matches(String name, TextBuffer ns) {
    return XmlScanner.lookupNamespace(this.elementNs, this.attrNs, name, ns);
  }

  public boolean isUsed(String prefix) {
    TextBuffer nsName = new TextBuffer();
    nsName.set(prefix);
    for (int i = 0; i < this.usedNs.size(); i++)
    {
      if (nsName.isSame(this.usedNs.get(i)))
      {
        return true;
      }
    }
    return false;
  }

  public int usedNsCount() {
    return this.usedNs.size();
  }

  public void pushNs(String aPrefix)
  {
    if (!isUsed(aPrefix))
      this.usedNs.add(aPrefix);
  }

  public void popNs(String aPrefix)
  {
    TextBuffer nsName = new TextBuffer();
    nsName.set(aPrefix);
    // Searches from the end and removes only the first match found; popping an absent prefix does
    // nothing.
    for (int i = this.usedNs.size() - 1; i >= 0; i--)
    {
      if (nsName.isSame(this.usedNs.get(i)))
      {
        this.usedNs.removeAt(i);
        break;
      }
    }
  }

  /**
   * target is cleared first, so it ends up with just the used prefixes, in the order they were
   * pushed.
   */
  public void copyUsedNs(StringList target)
  {
    target.clear();
    for (int i = 0; i < this.usedNs.size(); i++)
      target.add(this.usedNs.get(i));
  }

  /**
   * The attribute namespace list is left out of this text.
   */
  @Override
  public String toString()
  {
    TextBuffer str = new TextBuffer();
    str.set("XmlElementId:");
    str.append(this.elementId + "");
    str.append(" UsedNS:");
    str.append(this.usedNs.toString());
    str.append(" EleNS:");
    str.append(this.elementNs.toString());
    return str.toString();
  }
}
