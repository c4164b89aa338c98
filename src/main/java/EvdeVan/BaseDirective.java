/*
 * Describes a directive by its type, name, level, node and attribute map.
 */
package EvdeVan;

abstract class BaseDirective {
    public abstract String getType();

    public abstract String getName();

    public abstract int getLevel();

    public abstract AttributeMap getNode();

    public abstract AttributeMap getAttributes();
}
