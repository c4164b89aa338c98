package EvdeVan;

public class ProtectionSettings
{
  public boolean enabled;

  // key of mode 0
  public byte[] firstKey;

  // key of mode 1
  public byte[] secondKey;
}
