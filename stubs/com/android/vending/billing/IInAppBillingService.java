/*
 * Stand-in for com.android.vending.billing.IInAppBillingService, the AIDL interface of Google Play's in-app
 * billing service (version 3), which no served library holds: the three calls the app makes on it.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * It lacks the AIDL-generated nested Stub class and its asInterface.
 */
public interface IInAppBillingService extends IInterface {

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
}
