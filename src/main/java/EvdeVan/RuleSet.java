/*
 * An ordered set of rule names that drops duplicates: of(["A","A","B"]) yields A then B, and
 * DEFAULT lists three rules in order.
 */
package EvdeVan;

import java.util.Arrays;
import java.util.LinkedHashSet;

public class RuleSet extends LinkedHashSet<String> {
    public static final String[] DEFAULT = { "Criteria", "ResolveTableAlias", "FixUniqueAlias" };

    public static RuleSet of(String[] rules) {
        RuleSet set = new RuleSet();
        set.addAll(Arrays.asList(rules));
        return set;
    }
}
