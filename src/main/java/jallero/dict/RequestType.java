/*
 * Maps a format string to a constant; getEnum falls back to PB for any other value, including
 * null, so notPB is true only for "json".
 */
package jallero.dict;

public enum RequestType {
  JSON("json"),
  PB("pbf");

  private String type;

  RequestType(String type) {
    this.type = type;
  }

  public static RequestType getEnum(String type) {
    for (RequestType e : RequestType.values()) {
      if (e.getType().equals(type)) {
        return e;
      }
    }
    return PB;
  }

  public static boolean notPB(String type) {
    return RequestType.getEnum(type).equals(JSON);
  }

  public String getType() {
    return type;
  }

}
