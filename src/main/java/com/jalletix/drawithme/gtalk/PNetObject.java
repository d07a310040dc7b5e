/*
 * Pairs a PObject to send with its destination string in to.
 */
package com.jalletix.drawithme.gtalk;

import com.jalletix.drawingboard.PObject;

public class PNetObject {
	public PObject aObjectToSend;
	public String to;
	
	
}
