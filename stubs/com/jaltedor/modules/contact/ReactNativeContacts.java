// Stand-in for the contacts library's React Native package, whose JavaScript calls nothing here makes: no modules, no views.
package com.jaltedor.modules.contact;

import com.facebook.react.ReactPackage;

public class ReactNativeContacts implements ReactPackage {
}
