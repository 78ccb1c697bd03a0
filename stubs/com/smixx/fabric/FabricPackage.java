// Stand-in for the Fabric library's React Native package, whose JavaScript calls nothing here makes: no modules, no views.
package com.smixx.fabric;

import com.facebook.react.ReactPackage;

/**
 * The real package supplies its crash and analytics modules.
 */
public class FabricPackage implements ReactPackage {
}
