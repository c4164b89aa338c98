/*
 * Names of the select element, bare and with rsb, api, arc prefixes.
 */
package EvdeVan;

import java.util.HashSet;
import java.util.Set;

public class NodeRules {
    public static final Set<String> PARENTS = new HashSet<String>(Set.of("select", "rsb:select", "api:select", "arc:select"));
}
