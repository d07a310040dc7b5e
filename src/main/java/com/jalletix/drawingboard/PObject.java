/*
 * Contract for objects that can write themselves as a JSON string.
 */
package com.jalletix.drawingboard;

public interface PObject {
	String toJSON();
}
