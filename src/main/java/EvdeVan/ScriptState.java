/*
 * Holds a stack of HeaderEntry values and a table mapping strings to HeaderContent, both public
 * and mutable.
 */
package EvdeVan;

import java.util.Hashtable;
import java.util.Stack;

public class ScriptState {
    public Stack<HeaderEntry> callStack = new Stack<HeaderEntry>();
    public Hashtable<String, HeaderContent> operations = new Hashtable<String, HeaderContent>();
}
