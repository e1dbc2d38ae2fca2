/*
 * Pairs a fragment shader with a display name; key() in GPUImageFilterTransformation puts that
 * name into Picasso's cache key.
 */
package com.evvolor.app.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * A GPU filter with the name the filter list shows. It is one fragment shader over GPUImage's
 * plain vertex shader.
 */
public class IFImageFilter extends GPUImageFilter {

	private final String name;

	public IFImageFilter(String name, String fragmentShader) {
		super(NO_FILTER_VERTEX_SHADER, fragmentShader);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
