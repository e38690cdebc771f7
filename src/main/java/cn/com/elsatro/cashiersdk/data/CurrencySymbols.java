/*
 * Maps currency codes to display symbols through one lazily created shared instance, whose map is
 * filled once in the constructor and holds only CNY. A code missing from the map, or mapped to an
 * empty symbol, gets ¥ instead.
 */
package cn.com.elsatro.cashiersdk.data;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class CurrencySymbols {
    private static CurrencySymbols instance;
    private Map<String,String> symbols = new HashMap<>();

    private CurrencySymbols(){
        initSymbols();
    }

    public static CurrencySymbols getInstance(){
        if (instance == null) {
            synchronized (CurrencySymbols.class) {
                if (instance == null) {
                    instance = new CurrencySymbols();
                }
            }
        }
        return  instance;
    }

    private void initSymbols(){
        symbols.put("CNY","¥");
    }

    public String symbolOf(String code){
        // A null code is not a key in this map, so it also falls through to ¥.
        if (symbols.containsKey(code)){
            String symbol = symbols.get(code);
            if (TextUtils.isEmpty(symbol))
                return "¥";
            return symbol;
        }
        return "¥";
    }
}
