/*
 * Holds only constant tables, with no logic; any class that implements or names the interface
 * shares the same arrays.
 */
package Game;

/**
 * Constant tables of short values. gaugeDigits and resultDigits hold pairs; petalSprites holds
 * groups of three.
 */
public abstract interface LevelData
{
  /**
   * In each pair, the first value plus the second gives the next pair's first value, e.g. 0 + 15 =
   * 15 and 15 + 11 = 26; resultDigits keeps the same rule.
   */
  static final short[] gaugeDigits = { 0, 15, 15, 11, 26, 16, 42, 16, 58, 18, 76, 16, 92, 16, 108, 18, 126, 16, 142, 16, 158, 18 };

  static final short[] resultDigits = { 0, 14, 14, 10, 24, 14, 38, 14, 52, 15, 67, 13, 80, 14, 94, 15, 109, 14, 123, 14, 137, 18 };

  static final short[] resultLineWidths = { 146, 146, 146, 132, 114, 74, 42, 25 };

  static final short[] petalSprites = { 0, 0, 240, 1, 0, 16, 2, 0, 48, 2, 1, 80, 1, 1, 112, 0, 1, 144, 2, 2, 208, 2, 3, 176, 3, 0, 0, 4, 0, 32, 5, 0, 96, 4, 1, 64, 3, 1, 128, 4, 2, 224, 5, 2, 192, 4, 3, 160 };

  static final short[] petalFrames = { 0, 0, 18, 34, 17, 33, 20, 0, 17, 34, 0, 33, 0, 37, 34, 18, 0, 17, 39, 0, 15, 39, 7, 38, 57, 9, 29, 30, 0, 29, 39, 42, 38, 14, 0, 7, 89, 0, 23, 19, 0, 0, 92, 19, 16, 13, 0, 0, 95, 32, 10, 8, 0, 0, 95, 40, 3, 4, 0, 0 };

  static final short[] animData = { 13, 13, 27, 27, 16, 16, 15, 16, 11, 11, 0, 12, 4, 4, 11, 0, 0, 12, 9, 3, 4, 4, 6, 6, 11, 0, 4, 9, 0, 1, 2, 1, 0, 1, 2, 1 };
}
