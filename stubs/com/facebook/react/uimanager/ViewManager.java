// Stand-in for React Native's ViewManager; no native views are exposed here.
package com.facebook.react.uimanager;

/**
 * No type parameters or abstract methods, unlike React Native's.
 */
public abstract class ViewManager {
}
