/*
 * Record that holds an enabled flag, a base record and two item bundles, where only the optional
 * bundle may be null. It always reports itself as not valid and returns no ordering. Cloning
 * builds a new pair from clones of each operand.
 */
package EvdeVan;

public final class ForwardingPair extends AbstractRecord
{
    private final boolean enabled;
    
    private final AbstractRecord baseOperand;
    
	private final ItemBundle primaryOperand;

    private final ItemBundle optionalOperand;


	public ForwardingPair(boolean enabled, AbstractRecord base, ItemBundle primary, ItemBundle optional)
    {
        this.enabled = enabled;
        this.baseOperand = base;
        this.primaryOperand = primary;
        this.optionalOperand = optional;
    }

	@Override
	public boolean isValid()
	{
		return false;
	}

	@Override
	public Ordering getEntry()
	{
		return Ordering.none();
	}

	@Override
	public Object clone()
	{
		// Only the optional operand is checked for null here, so the base and primary operands
		// must be non-null when cloning.
		return new ForwardingPair(enabled, (AbstractRecord)this.baseOperand.clone(), (ItemBundle)this.primaryOperand.clone(), (this.optionalOperand != null) ? (ItemBundle)this.optionalOperand.clone() : null);
	}

	@Override
	protected void copyFrom(AbstractRecord item)
	{}

    	
	public boolean isEnabled()
	{
		return this.enabled;
	}
    
	public ItemBundle getOptionalOperand()
	{
		return this.optionalOperand;
	}
	
	public ItemBundle getPrimaryOperand()
	{
		return this.primaryOperand;
	}
	
	public AbstractRecord getBaseOperand()
	{
		return this.baseOperand;
	}
}
