/*
 * Builds a new b2.c2_2 on every a() call from ten providers kept in public Object fields. Eight
 * providers are resolved by calling their own a(), while the lazy and timer providers are wrapped
 * by e2.v_2.b and passed on as e2.t_2 values. The constructor parameters give each field's
 * expected type. ParsedOptions reads these same fields as plain values rather than as providers.
 */
package app.collections;

public final class ClientProvider implements e2.x_2 {
  public Object sourceProvider;
  public Object lazyProvider;
  public Object extraProvider;
  public Object handleProvider;
  public Object queueProvider;
  public Object poolProvider;
  public Object cacheProvider;
  public Object timerProvider;
  public Object settingsProvider;
  public Object metricsProvider;

  /**
   * Leaves all ten fields null, so a() throws a NullPointerException on its first call unless the
   * fields are assigned first.
   */
  public ClientProvider() {}

  @Override
  public Object a() {
    // Providers are resolved in field order, so if an earlier provider throws, the later ones are
    // never called.
    Object source = ((e2.x_2) sourceProvider).a();
    e2.t_2 lazy = e2.v_2.b((e2.x_2) lazyProvider);
    Object extra = ((e2.x_2) extraProvider).a();
    i2.a_2 handle = (i2.a_2) ((e2.x_2) handleProvider).a();
    Object queue = ((e2.x_2) queueProvider).a();
    Object pool = ((e2.x_2) poolProvider).a();
    Object cache = ((e2.x_2) cacheProvider).a();
    e2.t_2 timer = e2.v_2.b((e2.x_2) timerProvider);
    d2.c_2 settings = (d2.c_2) ((e2.x_2) settingsProvider).a();
    Object metrics = ((e2.x_2) metricsProvider).a();
    // Each cast throws ClassCastException if a provider yields an object of another type.
    return new b2.c2_2((b2.v_2) source, lazy, (b2.q_2) extra, handle, (b2.c1_2) queue, (b2.t0_2) pool,
        (b2.g0_2) cache, timer, settings, (b2.o1_2) metrics);
  }

  public ClientProvider(e2.x_2 sourceProvider, e2.x_2 lazyProvider, e2.x_2 extraProvider,
      e2.x_2 handleProvider, e2.x_2 queueProvider, e2.x_2 poolProvider, e2.x_2 cacheProvider,
      e2.x_2 timerProvider, e2.x_2 settingsProvider, e2.x_2 metricsProvider) {
    this.sourceProvider = sourceProvider;
    this.lazyProvider = lazyProvider;
    this.extraProvider = extraProvider;
    this.handleProvider = handleProvider;
    this.queueProvider = queueProvider;
    this.poolProvider = poolProvider;
    this.cacheProvider = cacheProvider;
    this.timerProvider = timerProvider;
    this.settingsProvider = settingsProvider;
    this.metricsProvider = metricsProvider;
  }
}
