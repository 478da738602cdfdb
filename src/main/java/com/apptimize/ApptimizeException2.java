/*
 * A checked exception that carries only a detail message.
 */
package com.apptimize;

public class ApptimizeException2 extends Exception {
	public ApptimizeException2(String detailMessage) {
		super(detailMessage);
	}
}
