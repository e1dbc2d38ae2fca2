/*
 * Supplies the billing key, client ID and client secret that AbstractMainApplication asks its
 * subclass for.
 */
package com.evvolor.app.utils;

public class MainApplication extends AbstractMainApplication {
	
	@Override
	public String getBillingKey() {
		return "";
	}

    @Override
    public String getClientID() {
        return "YOUR_CLIENT_ID";
    }

    @Override
    public String getClientSecret() {
        return "YOUR_CLIENT_SECRET";
    }

}
