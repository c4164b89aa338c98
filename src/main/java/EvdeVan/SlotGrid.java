/*
 * Stores TypeHandler entries in one flat array of fixed-width rows, 20 slots per row, addressed by
 * a row number and a code that columnIndex turns into a slot.
 */
package EvdeVan;

class SlotGrid
{
  /**
   * Static and not final, so the width is shared by every grid and must stay above the largest
   * slot, 19.
   */
  private static int stride = 20;

  private TypeHandler[] cells;

  public SlotGrid(int rows) {
    this.cells = new TypeHandler[rows * stride];
  }

  public TypeHandler get(int row, int column)
  {
    // Row 2 with code 4 reads cell 2 * 20 + 11 = 51; a row at or past the count given to the
    // constructor throws ArrayIndexOutOfBoundsException.
    return this.cells[(row * stride) + columnIndex(column)];
  }

  public void put(int row, int column, TypeHandler value)
  {
    // Storing under an unmapped code overwrites the handler kept for -2 in the same row.
    this.cells[(row * stride + columnIndex(column))] = value;
  }

  // Maps a type code to its slot within a row; unknown codes share slot 0.
  private int columnIndex(int key)
  {
    switch (key)
    {
    case -99:
      return 19;
    case -6:
      return 9;
    case -5:
      return 12;
    case -4:
      return 2;
    case -3:
      return 1;
    case -2:
      return 0;
    case 2:
      return 17;
    case 3:
      return 7;
    case 4:
      return 11;
    case 5:
      return 10;
    case 6:
      return 13;
    case 8:
      return 8;
    case 12:
      return 14;
    case 16:
      return 4;
    case 91:
      return 5;
    case 92:
      return 15;
    case 93:
      return 6;
    case 2000:
      return 16;
    case 2004:
      return 3;
    case 66647:
      return 18;
    }
    return 0;
  }
}
