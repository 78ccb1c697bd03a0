// Stand-in for the call log library's React Native package, whose JavaScript calls nothing here makes: no modules, no views.
package com.wscodelabs.callLogs;

import com.facebook.react.ReactPackage;

/**
 * The real package supplies a call log module.
 */
public class CallLogPackage implements ReactPackage {
}
