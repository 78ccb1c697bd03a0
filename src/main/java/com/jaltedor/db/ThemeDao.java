/*
 * Declares theme storage: assign call themes to numbers, look them up by number, clear them, and
 * record and list purchased themes.
 */
package com.jaltedor.db;

import com.jaltedor.vo.CallTheme;
import com.jaltedor.vo.PurchasedTheme;

import java.util.List;

public interface ThemeDao {

    void useCallThemeForListNumber(CallTheme... callThemes);

    List<CallTheme> callThemesForNumber(String number);

    void deleteCallThemes();

    void purchaseTheme(PurchasedTheme theme);

    List<PurchasedTheme> purchasedThemes();
}
