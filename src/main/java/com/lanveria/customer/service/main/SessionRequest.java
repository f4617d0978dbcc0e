/*
 * Pairs a ConversationManager request type with a Bundle of arguments; both are set once in the
 * constructor and only read afterwards.
 */
package com.lanveria.customer.service.main;

import android.os.Bundle;

public class SessionRequest {

	private Bundle bundle;
	private ConversationManager.RequestType type;
	
	public SessionRequest(ConversationManager.RequestType type, Bundle bundle) {
		this.bundle = bundle;
		this.type=type;
	}
	
	public Bundle getBundle() {
		return bundle;
	}

	public ConversationManager.RequestType getType() {
		return type;
	}
}
