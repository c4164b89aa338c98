/*
 * Holds a fixed set of five element names in a modifiable HashSet copied from an immutable Set.of
 * list.
 */
package EvdeVan;

import java.util.HashSet;
import java.util.Set;

public class ElementNames {
    public static final Set<String> noTextElements = new HashSet<String>(Set.of("info", "attr", "input", "output", "select"));
}
