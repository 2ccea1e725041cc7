/*
 * Holds a mutable pair of pixel dimensions.
 */
package com.soltenex.galehome.basestruct;

public class Size {
	public int height;
	public int width;

	public Size() {
		height = 0;
		width = 0;
	}

	public Size(int width, int height) {
		this.height = height;
		this.width = width;
	}

	public Size(Size size) {
		this.height = size.height;
		this.width = size.width;
	}

	/**
	 * This overloads equals for Size arguments only, while Object.equals stays unchanged.
	 */
	public boolean equals(Size size) {
		return height == size.height && width == size.width;
	}
}
