package jallero.dict;

/**
 * Spatial operators; the value is the code that GFilter switches on.
 */
public enum SpatialEnum {
  BBOX(0),
  DWITHIN(1),
  DISJOINT(2);

  private int value;

  SpatialEnum(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

}
