package jallero.filter.operator;

/**
 * The name is handed to org.opengis.filter.sort.SortOrder.valueOf, so it matches its names.
 */
public enum SortOrder {
  ASCENDING("ASCENDING"),
  DESCENDING("DESCENDING");

  private String name;

  SortOrder(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

}
