/*
 * A compiled script that also gives access to its root ScriptElement.
 */
package EvdeVan;

public interface ScriptProvider extends CompiledScript {
    public ScriptElement getRootElement();
}
