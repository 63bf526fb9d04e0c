/*
 * Implements the purchase hooks on top of Store, whose purchase result is known as soon as the
 * call returns. Successful purchases and owned SKUs are recorded with DbClient.setPurchased, and
 * the observer is then told to refresh. A failed purchase is reported through complain.
 */
package com.selretro.mghapexamprep;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.selretro.store.Store;
import com.selretro.utils.IAPActivityHelperInterface;

public class IAPActivityHelper implements IAPActivityHelperInterface {
	private final IAPObserverClass observer;

	IAPActivityHelper(IAPObserverClass observer){
		this.observer = observer;
	}

	// The store needs no connection and shows no dialogs of its own.
	public void onCreate(Activity activity){
	}

	public void onStart(Activity activity){
	}

	public Dialog onCreateDialog(Activity activity, int id){
		return null;
	}

	public void startPurchaseRequest(Activity activity, String sku){
		if(Store.purchase(activity, sku)){
			DbClient.setPurchased(activity, sku);
			observer.onIapChange();
		}else{
			observer.complain("The purchase of " + sku + " was not made.");
		}
	}

	/**
	 * Only ever adds SKUs, and notifies the observer once even when the store reports none.
	 */
	public void refreshInventory(Context context){
		for(String sku : Store.getOwnedSkus(context)){
			DbClient.setPurchased(context, sku);
		}
		observer.onIapChange();
	}
}
