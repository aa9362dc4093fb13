package jallero.dict;

/**
 * Temporal operators that GFilter switches on; the name is the ECQL keyword for DURING, AFTER and
 * BEFORE.
 */
public enum TemporalEnum {
  DURING("DURING"),
  AFTER("AFTER"),
  BEFORE("BEFORE"),
  BEGINS("BEGINS"),
  BEGUNBY("BEGUNBY");

  private String name;

  TemporalEnum(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

}
