package EvdeVan;

 class ByteHolder {
    public byte[] data = null;
     public long position = 0;
     public int mode = 0;


    ByteHolder(byte[] data) {
        this.data = data;
    }
}
