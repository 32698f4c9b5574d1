/*
 * Stack whose add evicts an element at 30 entries, then appends.
 */
package com.calrovia.ble.gatt.action;

import java.util.Stack;

/**
 * 栈容器
 * 
 *
 */
public class BoundedStack extends Stack {
	private int maxSize = 30;

	@Override
	public boolean add(Object object) {
		synchronized (this) {
			int currentSize = this.size();
			if (currentSize >= maxSize) {
				// At size 30 this removes index 0, the oldest element.
				this.remove(currentSize - maxSize);
			}
			return super.add(object);
		}

	}
}
