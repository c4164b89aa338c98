package EvdeVan;

public interface BlockCodec
{

    public abstract boolean isComplete();

    public abstract int getInputBlockSize();

    public abstract int getOutputBlockSize();

    public abstract int transform(byte in[], int inOffset, int length, byte out[], int outOffset) throws Exception;

    public abstract byte[] transformToArray(byte in[], int inOffset, int length) throws Exception;

 }
