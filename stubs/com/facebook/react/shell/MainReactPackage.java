// Stand-in for React Native's MainReactPackage, whose core modules nothing here calls.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

/**
 * Empty, whereas React Native's package supplies the core modules and views.
 */
public class MainReactPackage implements ReactPackage {
}
