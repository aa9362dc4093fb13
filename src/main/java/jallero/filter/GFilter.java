/*
 * Collects query criteria from a request and turns them into one GeoTools filter plus a separate
 * sort. createFilter drives the build: oid criteria and the DURING, AFTER and BEFORE time criteria
 * are written as ECQL text joined with AND, while spatial, comparison, BEGINS and BEGUNBY criteria
 * become filter objects made by the shared factory. The text is parsed once at the end and joined
 * with the objects under a single AND. A criterion group is included only when its operator, or
 * the oid set, is set.
 */
package jallero.filter;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import jallero.dict.ComparisonEnum;
import jallero.dict.LogicalEnum;
import jallero.dict.SpatialEnum;
import jallero.dict.TemporalEnum;
import jallero.filter.operator.SortOrder;

import org.geotools.factory.CommonFactoryFinder;
import org.geotools.util.factory.GeoTools;
import org.geotools.filter.text.cql2.CQLException;
import org.geotools.filter.text.ecql.ECQL;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.MultiValuedFilter;
import org.opengis.filter.PropertyIsBetween;
import org.opengis.filter.PropertyIsEqualTo;
import org.opengis.filter.PropertyIsGreaterThan;
import org.opengis.filter.PropertyIsGreaterThanOrEqualTo;
import org.opengis.filter.PropertyIsLessThan;
import org.opengis.filter.PropertyIsLessThanOrEqualTo;
import org.opengis.filter.PropertyIsLike;
import org.opengis.filter.PropertyIsNotEqualTo;
import org.opengis.filter.PropertyIsNull;
import org.opengis.filter.expression.Literal;
import org.opengis.filter.sort.SortBy;
import org.opengis.filter.spatial.BBOX;
import org.opengis.filter.spatial.DWithin;
import org.opengis.filter.spatial.Disjoint;
import org.opengis.filter.temporal.Begins;
import org.opengis.filter.temporal.BegunBy;
import org.springframework.format.annotation.DateTimeFormat;

public class GFilter {

  /**
   * One factory per instance, used for every filter, expression and sort this class builds.
   */
  private FilterFactory2 ff =
      (FilterFactory2) CommonFactoryFinder.getFilterFactory(GeoTools.getDefaultHints());

  /**
   * Feature ids to match, any one of them being enough; a null or empty set adds no id condition.
   */
  private HashSet<Long> oids;

  private String tableName;

  /**
   * startTime and endTime bind from request parameters and JSON as "yyyy-MM-dd HH:mm:ss", with
   * JSON text read and written in the GMT+8 zone.
   */
  @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
  @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
  private Date startTime;

  @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
  @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
  private Date endTime;

  /**
   * Box as "minx,miny,maxx,maxy" with an optional fifth SRS part, read only by the BBOX operator.
   */
  private String bbox;

  /**
   * Name of the geometry attribute the spatial filters test, not a geometry value.
   */
  private String geom;

  /**
   * Comparison operand; for BETWEEN it holds "lower,upper".
   */
  private String propertiesValue;

  private String propertiesName;

  /**
   * Each operator field selects one branch of its builder, and a null operator skips that whole
   * group in createFilter.
   */
  private SpatialEnum spatialOperator;

  private ComparisonEnum comparisonOperator;

  private TemporalEnum temporalOperator;

  private LogicalEnum logicalEnum;

  /**
   * WKT text, parsed by geometry() for the DWITHIN and DISJOINT operators.
   */
  private String geometry;

  /**
   * Distance and unit are passed unchanged to the DWITHIN filter.
   */
  private long distance;

  private String unit;

  private MultiValuedFilter.MatchAction matchAction;

  /**
   * Ignored by Jackson, so JSON requests leave it at DESCENDING unless setSortOrder is called.
   */
  @JsonIgnore
  private SortOrder sortOrder = SortOrder.DESCENDING;

  private String sortProperty = "oid";

  /**
   * Parses the WKT anew on each call and returns null both when no WKT is set and when parsing
   * fails, after printing the stack trace.
   */
  public Geometry geometry() {
    if (this.geometry == null) {
      return null;
    }

    WKTReader reader = new WKTReader();
    Geometry geometry = null;
    try {
      geometry = reader.read(this.geometry);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return geometry;

  }

  public void setGeometry(String geometry) {
    this.geometry = geometry;
  }

  public MultiValuedFilter.MatchAction getMatchAction() {
    return this.matchAction;
  }

  public void setMatchAction(MultiValuedFilter.MatchAction matchAction) {
    this.matchAction = matchAction;
  }

  public long getDistance() {
    return distance;
  }

  public void setDistance(long distance) {
    this.distance = distance;
  }

  public String getUnit() {
    return unit;
  }

  public void setUnit(String unit) {
    this.unit = unit;
  }

  public String getBbox() {
    return bbox;
  }

  public void setBbox(String bbox) {
    this.bbox = bbox;
  }

  public String getTableName() {
    return tableName;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  /**
   * Starts as an empty set rather than null.
   */
  private HashSet<String> fieldNames = new HashSet<>();

  public HashSet<Long> getOids() {
    return oids;
  }

  public void setOids(HashSet<Long> oids) {
    this.oids = oids;
  }

  public String getPropertiesValue() {
    return propertiesValue;
  }

  public void setPropertiesValue(String propertiesValue) {
    this.propertiesValue = propertiesValue;
  }

  public String getPropertiesName() {
    return propertiesName;
  }

  public void setPropertiesName(String propertiesName) {
    this.propertiesName = propertiesName;
  }

  public HashSet<String> getFieldNames() {
    return fieldNames;
  }

  public void setFieldNames(HashSet<String> fieldNames) {
    this.fieldNames = fieldNames;
  }

  public Date getStartTime() {
    return startTime;
  }

  public TemporalEnum getTemporalOperator() {
    return temporalOperator;
  }

  public void setTemporalOperator(TemporalEnum temporalOperator) {
    this.temporalOperator = temporalOperator;
  }

  public SpatialEnum getSpatialOperator() {
    return spatialOperator;
  }

  public void setSpatialOperator(SpatialEnum spatialOperator) {
    this.spatialOperator = spatialOperator;
  }

  public ComparisonEnum getComparisonOperator() {
    return comparisonOperator;
  }

  public void setComparisonOperator(ComparisonEnum comparisonOperator) {
    this.comparisonOperator = comparisonOperator;
  }

  public LogicalEnum getLogicalEnum() {
    return logicalEnum;
  }

  public void setLogicalEnum(LogicalEnum logicalEnum) {
    this.logicalEnum = logicalEnum;
  }

  public void setStartTime(Date startTime) {
    this.startTime = startTime;
  }

  public Date getEndTime() {
    return endTime;
  }

  public void setEndTime(Date endTime) {
    this.endTime = endTime;
  }

  public String getGeom() {
    return geom;
  }

  public void setGeom(String geom) {
    this.geom = geom;
  }

  public SortOrder getSortOrder() {
    return sortOrder;
  }

  public void setSortOrder(SortOrder sortOrder) {
    this.sortOrder = sortOrder;
  }

  /**
   * Builds the sort from sortProperty and the library SortOrder looked up by this sortOrder's
   * name; with the defaults that is oid with DESCENDING, and a null sortProperty gives no sort.
   */
  @JsonIgnore
  public SortBy getSort() {
    if (this.sortProperty != null) {
      return ff.sort(this.sortProperty,
          org.opengis.filter.sort.SortOrder.valueOf(this.sortOrder.getName()));
    }
    return null;
  }

  public String getSortProperty() {
    return sortProperty;
  }

  public void setSortProperty(String sortProperty) {
    this.sortProperty = sortProperty;
  }

  /**
   * Oid text and the ECQL time cases land in build, and all other criteria go straight into
   * filters, so both must be merged after every builder has run.
   */
  public Filter createFilter() throws CQLException {
    StringBuilder build = new StringBuilder();
    List<Filter> filters = new ArrayList<>();
    //ids
    buildFilterByIds(build);

    if (spatialOperator != null) {
      buildFilterBySpatial(build, filters);
    }

    if (temporalOperator != null) {
      buildFilterByTime(build, filters);
    }

    if (comparisonOperator != null) {
      buildFilterByProperties(build, filters);
    }
    // Every text fragment ends in " AND ", so dropping the last five characters removes the
    // trailing joiner: "(a) AND (b) AND " becomes "(a) AND (b)".
    if (build.length() > 0) {
      String ecql = build.substring(0, build.length() - 5);
      // A CQLException from parsing reaches the caller.
      Filter filter = ECQL.toFilter(ecql);
      filters.add(filter);
    }

    // Even a single filter is wrapped in an And.
    if (filters.size() > 0) {
      return ff.and(filters);
    }

    // No criteria at all yields EXCLUDE, which matches no feature.
    return Filter.EXCLUDE;
  }

  /**
   * Example: "0,0,10,10,'EPSG:4326'" gives minx 0, miny 0, maxx 10, maxy 10 and srs EPSG:4326 with
   * the quotes stripped, while four parts leave srs null. Fewer than four parts throw
   * ArrayIndexOutOfBoundsException and a non-numeric part throws NumberFormatException.
   */
  private BBOX createBbox() {
    String[] parts = bbox.split(",");
    double minx = Double.parseDouble(parts[0].trim());
    double miny = Double.parseDouble(parts[1].trim());
    double maxx = Double.parseDouble(parts[2].trim());
    double maxy = Double.parseDouble(parts[3].trim());
    String srs = parts.length > 4 ? parts[4].trim().replace("'", "") : null;
    return ff.bbox(ff.property(geom), minx, miny, maxx, maxy, srs);
  }

  private void buildFilterByProperties(StringBuilder build, List<Filter> filters) {
    // Every value is passed as a string literal, so how it compares is left to the data store.
    // Unlisted operators add nothing.
    switch (comparisonOperator) {
      case LIKE:
        //like
        PropertyIsLike like = ff.like(ff.property(propertiesName), propertiesValue);
        filters.add(like);
        break;
      case NOT_EQUAL:
        //not equals
        PropertyIsNotEqualTo propertyIsNotEqualTo =
            ff.notEqual(ff.property(propertiesName), ff.literal(propertiesValue));
        filters.add(propertyIsNotEqualTo);
        break;
      case EQUAL:
        //=
        PropertyIsEqualTo propertyIsEqualTo =
            ff.equals(ff.property(propertiesName), ff.literal(propertiesValue));
        filters.add(propertyIsEqualTo);
        break;
      case GREATER:
        //>
        PropertyIsGreaterThan propertyIsGreaterThan =
            ff.greater(ff.property(propertiesName), ff.literal(propertiesValue));
        filters.add(propertyIsGreaterThan);
        break;
      case GREATER_OR_EQUAL:
        //>=
        PropertyIsGreaterThanOrEqualTo propertyIsGreaterThanOrEqualTo =
            ff.greaterOrEqual(ff.property(propertiesName), ff.literal(propertiesValue));
        filters.add(propertyIsGreaterThanOrEqualTo);
        break;
      case LESS:
        //<
        PropertyIsLessThan less = ff.less(ff.property(propertiesName), ff.literal(propertiesValue));
        filters.add(less);
        break;
      case LESS_OR_EQUAL:
        //<=
        PropertyIsLessThanOrEqualTo propertyIsLessThanOrEqualTo =
            ff.lessOrEqual(ff.property(propertiesName), ff.literal(propertiesValue));
        filters.add(propertyIsLessThanOrEqualTo);
        break;
      case BETWEEN:
        // The value is split at its first comma: "10,20" gives 10 and 20, "1,2,3" gives 1 and
        // "2,3"; with no comma indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        PropertyIsBetween between = ff.between(ff.property(propertiesName),
                                               ff.literal(this.propertiesValue.substring(0,
                                                                                         this.propertiesValue
                                                                                             .indexOf(","))),
                                               ff.literal(this.propertiesValue
                                                              .substring(this.propertiesValue.indexOf(",") +
                                                                             1)));
        filters.add(between);
        break;
      case IS_NULL:
        // Uses only propertiesName; propertiesValue plays no part.
        PropertyIsNull aNull = ff.isNull(ff.property(propertiesName));
        filters.add(aNull);
        break;
      default:
        break;
    }
  }

  private void buildFilterBySpatial(StringBuilder build, List<Filter> filters)
      throws CQLException {
    // DWITHIN and DISJOINT need a geometry; unset or unreadable WKT fails the whole filter.
    if (spatialOperator != SpatialEnum.BBOX && geometry() == null) {
      // Any operator other than BBOX reaches this check, even one the switch below ignores.
      throw new CQLException("geometry is not valid WKT: " + this.geometry);
    }
    switch (spatialOperator) {
      case BBOX:
        // Reads the bbox string and ignores the geometry WKT.
        filters.add(createBbox());
        break;
      case DWITHIN:
        // geometry() parses the WKT again here; the check above has already ensured it is not
        // null.
        Literal literal = ff.literal(geometry());
        DWithin dwithin = ff.dwithin(ff.property(geom), literal, distance, unit);
        filters.add(dwithin);
        break;
      case DISJOINT:
        Literal disjointLiteral = ff.literal(geometry());
        Disjoint disjoint = ff.disjoint(ff.property(geom), disjointLiteral);
        filters.add(disjoint);
        break;
      default:
        break;
    }
  }

  private void buildFilterByTime(StringBuilder build, List<Filter> filters) {
    // DURING, AFTER and BEFORE are written as ECQL on the "dtg" attribute, using the operator's
    // name as the keyword. BEGINS and BEGUNBY are built as filter objects.
    switch (temporalOperator) {
      case DURING: {
        String startTime = DateFormatChina.formatTime(this.getStartTime());
        String endTime = DateFormatChina.formatTime(this.getEndTime());
        // DURING writes a period as "start/end" and needs both times.
        String cqlDates =
            "(dtg " + temporalOperator.getName() + " " + startTime + "/" + endTime + ")";
        build.append(cqlDates + " AND ");
        break;
      }
      case AFTER: {
        // AFTER reads only startTime, and BEFORE only endTime.
        String startTimeText = DateFormatChina.formatTime(this.getStartTime());
        String cqlStartTime = "(dtg " + temporalOperator.getName() + " " + startTimeText + ")";
        build.append(cqlStartTime + " AND ");
        break;
      }
      case BEFORE: {
        String endTimeText = DateFormatChina.formatTime(this.getEndTime());
        String cqlEndTime = "(dtg " + temporalOperator.getName() + " " + endTimeText + ")";
        build.append(cqlEndTime + " AND ");
        break;
      }
      case BEGINS: {
        String beginsTime = DateFormatChina.formatTime(this.getStartTime());
        // Unlike the ECQL cases, the formatted time goes in as a string literal rather than being
        // parsed as ECQL.
        Begins begins = ff.begins(ff.property("dtg"), ff.literal(beginsTime));
        filters.add(begins);
        break;
      }
      case BEGUNBY: {
        String begunTime = DateFormatChina.formatTime(this.getStartTime());
        BegunBy begunBy = ff.begunBy(ff.property("dtg"), ff.literal(begunTime));
        filters.add(begunBy);
        break;
      }
      default:
        break;
    }
  }

  /**
   * Appends one parenthesised ECQL group that any listed oid satisfies.
   */
  private void buildFilterByIds(StringBuilder build) {
    if (oids != null && oids.size() > 0) {
      StringBuilder builderids = new StringBuilder();
      oids.forEach((id) -> {
        builderids.append("( oid = " + id + ") OR");
      });

      // Example: oids {7, 9} build "( oid = 7) OR( oid = 9) OR", cutting the last three characters
      // " OR" leaves "( oid = 7) OR( oid = 9)", which is wrapped in parentheses; the set's
      // iteration order decides the order of terms.
      String cqlIds = "(" + builderids.substring(0, builderids.length() - 3) + ")";
      build.append(cqlIds + " AND ");
    }
  }

}
