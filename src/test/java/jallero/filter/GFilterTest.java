/*
 * Exercises GFilter end to end: JSON request bodies are bound through Jackson, turned into
 * GeoTools filters by createFilter, and evaluated against in-memory simple features. The feature
 * helpers build points of one fixed type (oid, geom, dtg, name, n), so id, spatial, temporal and
 * attribute criteria can each be checked against known values. Further tests cover the default and
 * explicit sort, WKT parsing of the geometry field, and binding the same fields from JSON and from
 * Spring form values.
 */
package jallero.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Set;

import jallero.dict.SpatialEnum;
import jallero.filter.operator.SortOrder;

import org.geotools.data.DataUtilities;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.junit.jupiter.api.Test;
import org.locationtech.jts.io.WKTReader;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.filter.And;
import org.opengis.filter.Filter;
import org.opengis.filter.sort.SortBy;
import org.opengis.filter.temporal.BinaryTemporalOperator;
import org.opengis.filter.temporal.Begins;
import org.opengis.filter.temporal.BegunBy;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.format.support.DefaultFormattingConversionService;
import org.springframework.validation.DataBinder;

class GFilterTest {

  private static final String TIMES =
      "\"startTime\":\"2020-01-01 09:00:00\",\"endTime\":\"2020-01-02 09:00:00\"";

  /**
   * Builds a feature with id "t." plus the oid, geometry read from WKT and time parsed as a UTC
   * instant; name is always "abc", which the LIKE checks rely on.
   */
  private static SimpleFeature feature(int oid, String wkt, String dtg, int n) throws Exception {
    String spec = "oid:Integer,geom:Point:srid=4326,dtg:Date,name:String,n:Integer";
    return SimpleFeatureBuilder.build(DataUtilities.createType("t", spec),
        new Object[] {oid, new WKTReader().read(wkt), Date.from(Instant.parse(dtg)), "abc", n},
        "t." + oid);
  }

  /**
   * Shorthand for a feature at POINT (1 1) at midnight UTC on 2020-01-01, which lies inside the
   * BBOX and DWITHIN areas below.
   */
  private static SimpleFeature feature(int oid, int n) throws Exception {
    return feature(oid, "POINT (1 1)", "2020-01-01T00:00:00Z", n);
  }

  private static GFilter bind(String json) throws Exception {
    return new ObjectMapper().readValue(json, GFilter.class);
  }

  /**
   * Binds and builds in one step, so each test sees only the filter GFilter produces from the
   * request.
   */
  private static Filter filter(String json) throws Exception {
    return bind(json).createFilter();
  }

  @Test
  void filtersByIds() throws Exception {
    Filter filter = filter("{\"oids\":[5,9]}");
    assertTrue(filter.evaluate(feature(5, 1)));
    assertTrue(filter.evaluate(feature(9, 1)));
    assertFalse(filter.evaluate(feature(7, 1)));
  }

  @Test
  void filtersInSpace() throws Exception {
    SimpleFeature inside = feature(1, 1);
    SimpleFeature outside = feature(2, "POINT (20 20)", "2020-01-01T00:00:00Z", 1);
    // The point (1 1) falls within 0,0,10,10 and (20 20) does not.
    Filter bbox = filter(
        "{\"spatialOperator\":\"BBOX\",\"geom\":\"geom\",\"bbox\":\"0,0,10,10,'EPSG:4326'\"}");
    assertTrue(bbox.evaluate(inside));
    assertFalse(bbox.evaluate(outside));
    // Distance is in degrees: (1 1) is about 1.41 from (0 0), inside 2, while (20 20) is about
    // 28.3 away.
    Filter dwithin = filter("{\"spatialOperator\":\"DWITHIN\",\"geom\":\"geom\","
        + "\"geometry\":\"POINT (0 0)\",\"distance\":2,\"unit\":\"degrees\"}");
    assertTrue(dwithin.evaluate(inside));
    assertFalse(dwithin.evaluate(outside));
    // DISJOINT holds only where the geometries share no point, so the feature at (1 1) itself
    // fails.
    Filter disjoint = filter(
        "{\"spatialOperator\":\"DISJOINT\",\"geom\":\"geom\",\"geometry\":\"POINT (1 1)\"}");
    assertFalse(disjoint.evaluate(inside));
    assertTrue(disjoint.evaluate(outside));
  }

  @Test
  void filtersInTime() throws Exception {
    // The times are 2020-01-01 09:00 and 2020-01-02 09:00 in GMT+8.
    SimpleFeature before = feature(1, "POINT (1 1)", "2019-12-31T00:00:00Z", 1);
    // At 12:00 UTC this lies between 01:00 UTC on January 1 and 01:00 UTC on January 2, the
    // request times converted from GMT+8.
    SimpleFeature inside = feature(2, "POINT (1 1)", "2020-01-01T12:00:00Z", 1);
    SimpleFeature after = feature(3, "POINT (1 1)", "2020-01-03T00:00:00Z", 1);
    Filter during = filter("{\"temporalOperator\":\"DURING\"," + TIMES + "}");
    assertTrue(during.evaluate(inside));
    assertFalse(during.evaluate(before));
    assertFalse(during.evaluate(after));
    // These asserts fit AFTER being measured from the start time and BEFORE from the end time.
    Filter afterStart = filter("{\"temporalOperator\":\"AFTER\"," + TIMES + "}");
    assertTrue(afterStart.evaluate(inside));
    assertFalse(afterStart.evaluate(before));
    Filter beforeEnd = filter("{\"temporalOperator\":\"BEFORE\"," + TIMES + "}");
    assertTrue(beforeEnd.evaluate(inside));
    assertFalse(beforeEnd.evaluate(after));
    // BEGINS and BEGUNBY are checked by structure rather than evaluated: the result is an And
    // whose first child is the temporal operator.
    for (String operator : new String[] {"BEGINS", "BEGUNBY"}) {
      And and = (And) filter("{\"temporalOperator\":\"" + operator + "\"," + TIMES + "}");
      BinaryTemporalOperator temporal = (BinaryTemporalOperator) and.getChildren().get(0);
      assertTrue(operator.equals("BEGINS") ? temporal instanceof Begins
          : temporal instanceof BegunBy);
      assertEquals("dtg", temporal.getExpression1().toString());
      // The start time is written back with its +08:00 offset, in the form DateFormatChina
      // produces.
      assertEquals("2020-01-01T09:00:00+08:00", temporal.getExpression2().toString());
    }
  }

  /**
   * Builds one comparison request and evaluates it on a feature whose n is 5 and whose name is
   * "abc".
   */
  private static boolean compare(String operator, String name, String value) throws Exception {
    return filter("{\"comparisonOperator\":\"" + operator + "\",\"propertiesName\":\"" + name
        + "\",\"propertiesValue\":\"" + value + "\"}").evaluate(feature(1, 5));
  }

  @Test
  void filtersByAttribute() throws Exception {
    assertTrue(compare("EQUAL", "n", "5"));
    assertFalse(compare("EQUAL", "n", "6"));
    assertTrue(compare("NOT_EQUAL", "n", "6"));
    assertFalse(compare("NOT_EQUAL", "n", "5"));
    assertTrue(compare("GREATER", "n", "4"));
    assertFalse(compare("GREATER", "n", "5"));
    assertTrue(compare("GREATER_OR_EQUAL", "n", "5"));
    assertFalse(compare("GREATER_OR_EQUAL", "n", "6"));
    assertTrue(compare("LESS", "n", "6"));
    assertFalse(compare("LESS", "n", "5"));
    assertTrue(compare("LESS_OR_EQUAL", "n", "5"));
    assertFalse(compare("LESS_OR_EQUAL", "n", "4"));
    // BETWEEN reads both bounds from one comma-separated value: 4,6 includes 5, while 6,9 does
    // not.
    assertTrue(compare("BETWEEN", "n", "4,6"));
    assertFalse(compare("BETWEEN", "n", "6,9"));
    // LIKE treats * as the wildcard, so ab* matches abc but b* does not.
    assertTrue(compare("LIKE", "name", "ab*"));
    assertFalse(compare("LIKE", "name", "b*"));
    // n holds 5 here, so IS_NULL is false.
    assertFalse(compare("IS_NULL", "n", ""));
    // A BETWEEN value with no comma makes createFilter throw StringIndexOutOfBoundsException.
    assertThrows(StringIndexOutOfBoundsException.class, () -> compare("BETWEEN", "n", "5"));
  }

  @Test
  void andsCriteriaAndExcludesWithoutThem() throws Exception {
    // Criteria in one request are combined with AND: a feature passes only with oid 1 and n equal
    // to 5.
    Filter filter = filter("{\"oids\":[1],\"comparisonOperator\":\"EQUAL\","
        + "\"propertiesName\":\"n\",\"propertiesValue\":\"5\"}");
    assertTrue(filter.evaluate(feature(1, 5)));
    assertFalse(filter.evaluate(feature(1, 6)));
    assertFalse(filter.evaluate(feature(2, 5)));
    // With no criteria, or with an empty oid list, createFilter yields Filter.EXCLUDE, so nothing
    // matches.
    assertEquals(Filter.EXCLUDE, filter("{}"));
    assertEquals(Filter.EXCLUDE, filter("{\"oids\":[]}"));
  }

  @Test
  void sorts() {
    // With nothing set, the sort falls back to oid, descending.
    SortBy unset = new GFilter().getSort();
    assertEquals("oid", unset.getPropertyName().getPropertyName());
    assertEquals(org.opengis.filter.sort.SortOrder.DESCENDING, unset.getSortOrder());
    GFilter gFilter = new GFilter();
    // The property name passes through, and the local SortOrder maps to the GeoTools constant of
    // the same name.
    gFilter.setSortProperty("name");
    gFilter.setSortOrder(SortOrder.ASCENDING);
    SortBy sortBy = gFilter.getSort();
    assertEquals("name", sortBy.getPropertyName().getPropertyName());
    assertEquals(org.opengis.filter.sort.SortOrder.ASCENDING, sortBy.getSortOrder());
  }

  @Test
  void readsGeometryFromWkt() throws Exception {
    GFilter gFilter = new GFilter();
    // geometry() gives null both when no WKT is set and when the text fails to parse, as with the
    // truncated point below.
    assertNull(gFilter.geometry());
    gFilter.setGeometry("POINT (1 2)");
    assertEquals(new WKTReader().read("POINT (1 2)"), gFilter.geometry());
    gFilter.setGeometry("POINT (1");
    assertNull(gFilter.geometry());
  }

  @Test
  void bindsRequests() throws Exception {
    // JSON binding reads times as yyyy-MM-dd HH:mm:ss in GMT+8, so 09:00 becomes 01:00 UTC; a
    // sortOrder sent in JSON does not take effect, and the getter still returns DESCENDING.
    GFilter json = bind(
        "{\"oids\":[5],\"spatialOperator\":\"BBOX\",\"sortOrder\":\"ASCENDING\"," + TIMES + "}");
    assertEquals(Set.of(5L), json.getOids());
    assertEquals(SpatialEnum.BBOX, json.getSpatialOperator());
    assertEquals(Date.from(Instant.parse("2020-01-01T01:00:00Z")), json.getStartTime());
    assertEquals(SortOrder.DESCENDING, json.getSortOrder());

    // Spring's DataBinder splits "5,9" into a set of longs, reads the time in the JVM's default
    // zone rather than GMT+8, and does bind sortOrder.
    GFilter form = new GFilter();
    DataBinder binder = new DataBinder(form);
    binder.setConversionService(new DefaultFormattingConversionService());
    MutablePropertyValues values = new MutablePropertyValues();
    values.add("oids", "5,9");
    values.add("startTime", "2020-01-01 09:00:00");
    values.add("sortOrder", "ASCENDING");
    binder.bind(values);
    assertFalse(binder.getBindingResult().hasErrors());
    assertEquals(Set.of(5L, 9L), form.getOids());
    assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-01 09:00:00"),
        form.getStartTime());
    assertEquals(SortOrder.ASCENDING, form.getSortOrder());
  }
}
