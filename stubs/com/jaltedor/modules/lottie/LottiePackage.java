// Stand-in for the Lottie library's React Native package, whose JavaScript calls nothing here makes: no modules, no views.
package com.jaltedor.modules.lottie;

import com.facebook.react.ReactPackage;

public class LottiePackage implements ReactPackage {
}
