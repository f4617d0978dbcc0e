package com.lanveria.customer.service.client.mqttv3;

public interface MqttPersistable {
	
	/**
	 * A byte array containing part of the persistent data
	 * @see #getHeaderLength()
	 * @see #getHeaderOffset()
	 */
	public byte[] getHeaderBytes() throws MqttPersistenceException;
	/**
	 * Header data is getHeaderLength bytes of getHeaderBytes, starting at getHeaderOffset. It is
	 * not necessarily the whole array, and the payload works the same way.
	 */
	public int getHeaderLength() throws MqttPersistenceException;
	public int getHeaderOffset();
	/**
	 * A byte array containing part of the persistent data.  A second array is used if, for example, 
	 * message data is being stored as this can be sent directly without having to copy the data to
	 * a new array even though that refers to only part of the array.
	 * @see #getPayloadLength()
	 * @see #getPayloadOffset()
	 */
	public byte[] getPayloadBytes() throws MqttPersistenceException;
	public int getPayloadLength();
	public int getPayloadOffset();
	
}
