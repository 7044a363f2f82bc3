/*
 * The application and Hilt's root: Hilt_NorraToApp builds SingletonC and injects it.
 */
package com.norrato

class NorraToApp : Hilt_NorraToApp()
