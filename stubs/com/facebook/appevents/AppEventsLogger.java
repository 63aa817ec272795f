// Stands in for the Facebook app-events SDK (ad attribution): records what it is given, sends nothing.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    /**
     * A static record with no counterpart in the SDK; tests read it to see what was logged.
     */
    public static final List<String> LOGGED = Collections.synchronizedList(new ArrayList<>());

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        LOGGED.add("activateApp " + application.getPackageName());
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        logPurchase(amount, currency, null);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        LOGGED.add("purchase " + amount.toPlainString() + " " + currency.getCurrencyCode() + (parameters == null ? "" : " " + parameters));
    }
}
