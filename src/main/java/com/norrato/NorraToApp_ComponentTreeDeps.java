/*
 * Holds an empty, final class with no members or behaviour.
 */
package com.norrato;

public final class NorraToApp_ComponentTreeDeps {
}
