/*
 * Holds shared numeric and name constants as implicit public static finals; MOVE_STEP reuses
 * FRAME_STEP's value of 10.
 */
package robin;

interface GameConstants {
  public static final int SLOT_COUNT = 9;
  public static final byte FRAME_STEP = 10;
  public static final short MOVE_STEP = FRAME_STEP;
  public static final short HUD_X = 149;
  public static final short HUD_Y = 204;
  public static final int HIT_WINDOW = 5;
  public static final String RECORD_STORE_NAME = "dolop-game-poker-hole-Top";
  public static final int TILE_SIZE = 28;
}
