/*
 * Interface that adds no members of its own to the payload visitor base type.
 */
package EvdeVan;

public abstract interface CompoundMarker extends PayloadVisitorBase
{    	
    
}
