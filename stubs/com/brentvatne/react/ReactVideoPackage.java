// Stand-in for the video library's React Native package, whose JavaScript calls nothing here makes: no modules, no views.
package com.brentvatne.react;

import com.facebook.react.ReactPackage;

/**
 * Registers no view managers, whereas the real package supplies the video view's manager.
 */
public class ReactVideoPackage implements ReactPackage {
}
