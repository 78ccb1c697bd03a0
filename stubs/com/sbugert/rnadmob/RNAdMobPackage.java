// Stand-in for the AdMob library's React Native package, whose JavaScript calls nothing here makes: no modules, no views.
package com.sbugert.rnadmob;

import com.facebook.react.ReactPackage;

/**
 * The real package supplies the ad views and modules.
 */
public class RNAdMobPackage implements ReactPackage {
}
