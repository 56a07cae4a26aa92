/*
 * A component factory that creates a LanguageIdentifierNative from the Context held in the
 * component container, exposed through one shared INSTANCE.
 */
package app.langid;

import android.content.Context;

import components.ComponentFactory;
import injection.ComponentContainer;

public final class NativeLanguageIdRegistrar implements ComponentFactory {
  public static final NativeLanguageIdRegistrar INSTANCE = new NativeLanguageIdRegistrar();

  @Override
  public Object create(ComponentContainer componentContainer) {
    return new LanguageIdentifierNative(componentContainer.get(Context.class));
  }
}
