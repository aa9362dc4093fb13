package jallero.dict;

/**
 * Temporal operators; the value is the code that GFilter switches on, and the name is the ECQL
 * keyword for codes 0 to 2.
 */
public enum TemporalEnum {
  DURING(0, "DURING"),
  AFTER(1, "AFTER"),
  BEFORE(2, "BEFORE"),
  BEGINS(3, "BEGINS"),
  BEGUNBY(4, "BEGUNBY");

  private int value;

  private String name;

  TemporalEnum(int value, String name) {
    this.value = value;
    this.name = name;
  }

  public int getValue() {
    return value;
  }

  public String getName() {
    return name;
  }

}
