package com.zenrono.bookstore.payment;

import android.content.Context;

public class GetPriceDataFromServer {

    /**
     * Package-private, so any class in com.zenrono.bookstore.payment can reach it.
     */
    Context context;
}
