package jallero.filter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Writes times as ISO 8601 in China time (GMT+8) with the offset, as ECQL reads them.
 */
public class DateFormatChina {

  public static String formatTime(Date date) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
    format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
    return format.format(date);
  }

}
