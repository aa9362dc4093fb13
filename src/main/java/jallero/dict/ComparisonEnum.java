package jallero.dict;

/**
 * Comparison operators; the value is the code that GFilter switches on.
 */
public enum ComparisonEnum {
  EQUAL(0),
  GREATER(1),
  BETWEEN(2),
  NOT_EQUAL(3),
  GREATER_OR_EQUAL(4),
  LESS(5),
  LESS_OR_EQUAL(6),
  LIKE(7),
  IS_NULL(8);

  private int value;

  ComparisonEnum(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

}
