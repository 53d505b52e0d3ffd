package com.bravinix.app.utils.trade;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class PayFactory {
    public static final String SP_ID = "1";//商户ID

    public static final String HANDLER_RECHARGE = "ucoinHandler";

    public static final int TRADE_MODE_EARN = 1;//进账
    public static final int TRADE_MODE_EXPENSE = 2;//支出

    public static final int ORDER_TYPE_NOW = 1;//即时交易
    public static final int ORDER_TYPE_DELAY = 2;//延时交易

    public static final int PAY_TYPE_U = 1;
    public static final int PAY_TYPE_CASH = 2;
    public static final int PAY_TYPE_UNION = 3;

    public static final int RATE = 100;//货币兑换比例
    /**
     * Divides by 100 and keeps at most two decimals, dropping trailing zeros: 1050 gives "10.5",
     * 100 gives "1".
     */
    public static String cashLong2String( long cash ) {
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return df.format( cash / 100.0 );
    }
    /**
     * Multiplies by 100 and rounds to the nearest cent, so "10.5" gives 1050 and "287.53" gives
     * 28753; null or non-numeric text throws.
     */
    public static long cashString2Long( String cash ) {
        return Math.round(Double.valueOf( cash ) * 100);
    }

    public abstract void pay();

}
