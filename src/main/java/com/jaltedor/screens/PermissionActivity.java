/*
 * Hosts a React Native screen with an empty body, so all behaviour comes from ReactActivity.
 */
package com.jaltedor.screens;

import com.facebook.react.ReactActivity;

public class PermissionActivity extends ReactActivity {}
