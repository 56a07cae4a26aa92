/*
 * A component factory that builds a LanguageIdentifierImpl.a_2 from the container's
 * LanguageIdentifierNative and ModelManager. The single shared INSTANCE is the object that gets
 * registered.
 */
package app.langid;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;

import components.ComponentFactory;
import injection.ComponentContainer;
import models.ModelManager;

public final class LanguageIdRegistrar implements ComponentFactory {

  public static final LanguageIdRegistrar INSTANCE = new LanguageIdRegistrar();

  @Override
  public Object create(ComponentContainer componentContainer) {
    return new LanguageIdentifierImpl.a_2(componentContainer.get(LanguageIdentifierNative.class), componentContainer.get(ModelManager.class));
  }
}
