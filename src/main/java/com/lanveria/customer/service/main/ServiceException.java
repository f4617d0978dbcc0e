/*
 * Checked exception that carries only a message string, with no cause.
 */
package com.lanveria.customer.service.main;

public class ServiceException extends Exception{
	public ServiceException(final String message){
		super(message);
		
	}
}
