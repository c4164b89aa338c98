package EvdeVan;

interface ByteStore
{
    public abstract String nameOf(int position);
    public abstract void put(String name, byte[] buf);
    public abstract byte[] get(String name);
}
