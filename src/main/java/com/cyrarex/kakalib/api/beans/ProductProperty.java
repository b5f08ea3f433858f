/*
 * An empty serializable entry whose only member is a fixed serialVersionUID.
 */
package com.cyrarex.kakalib.api.beans;

import java.io.Serializable;

/**
 * One entry of CardProperties.propertyList; nothing reads its content.
 */
public class ProductProperty implements Serializable {
	private static final long serialVersionUID = 1L;
}
