/*
 * Receives the start, success and failure of a decode task, typed by the result it delivers.
 */
package com.cyrarex.kakalib.decode;

public interface BarcodeDecodeCallback<T>{
	
	public abstract void decodeSuccess(T result);
	
	public abstract void decodeFailed(Exception exception);
	
	public abstract void decodeStart();

}
