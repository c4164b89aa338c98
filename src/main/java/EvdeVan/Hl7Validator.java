package EvdeVan;

import java.util.Vector;

class Hl7Validator {
    static final Vector<Object[]> RULES = new Vector<Object[]>();

    public static void register(int level, Component component, String comment) {
        RULES.add(new Object[] { level, component, comment });
    }
}
