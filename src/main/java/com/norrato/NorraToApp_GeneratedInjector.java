/*
 * Declares the method SingletonC implements to inject the NorraToApp application.
 */
package com.norrato;

public interface NorraToApp_GeneratedInjector {
  void injectNorraToApp(NorraToApp norraToApp);
}
