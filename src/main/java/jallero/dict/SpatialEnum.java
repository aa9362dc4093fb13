package jallero.dict;

/**
 * Spatial operators that GFilter switches on.
 */
public enum SpatialEnum {
  BBOX,
  DWITHIN,
  DISJOINT
}
