/*
 * Copies the ten public fields of a ClientProvider into typed final fields by casting each one.
 */
package app.collections;

public final class ParsedOptions {
  public final String name;
  public final String label;
  public final String title;
  public final String description;
  public final v1.u7<String> items;
  public final String link;
  public final Boolean enabled;
  public final Boolean visible;
  public final Boolean required;
  public final Integer count;

  // Reads the values stored in the holder's slots.
  public ParsedOptions(ClientProvider values) {
    // Each cast throws ClassCastException if the field holds another type, and a null field is
    // copied as null.
    name = (String) values.sourceProvider;
    label = (String) values.lazyProvider;
    title = (String) values.extraProvider;
    description = (String) values.handleProvider;
    // items comes from poolProvider and link from queueProvider.
    items = (v1.u7) values.poolProvider;
    link = (String) values.queueProvider;
    enabled = (Boolean) values.cacheProvider;
    visible = (Boolean) values.timerProvider;
    required = (Boolean) values.settingsProvider;
    count = (Integer) values.metricsProvider;
  }
}
