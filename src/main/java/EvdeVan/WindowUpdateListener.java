package EvdeVan;

interface WindowUpdateListener {
  /**
   * Informs listener there is more space in the "window".
   *
   */
  void onWindowUpdate(long streamId, int capacity);
}
