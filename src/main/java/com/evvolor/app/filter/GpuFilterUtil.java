/*
 * Defines the fixed list of named filters. Each is built from a one-line shader body that the
 * shared template wraps around the sampled pixel.
 */
package com.evvolor.app.filter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's filters. A photo stores its filter as the index into IMAGE_FILTERS (-1 for none), so
 * the order is fixed, and the same instances are used everywhere, which indexOf relies on.
 */
public class GpuFilterUtil {

	/**
	 * Index 0 is Grayscale, 1 is Sepia and 2 is Invert. The list cannot be modified, and inserting
	 * a filter anywhere but the end would shift the stored indices.
	 */
	public static final List<IFImageFilter> IMAGE_FILTERS = Collections.unmodifiableList(Arrays.asList(
			new IFImageFilter("Grayscale", shader(
					"gl_FragColor = vec4(vec3(dot(color.rgb, vec3(0.2125, 0.7154, 0.0721))), color.a);")),
			new IFImageFilter("Sepia", shader(
					"gl_FragColor = vec4(min(vec3(dot(color.rgb, vec3(0.393, 0.769, 0.189)),"
							+ " dot(color.rgb, vec3(0.349, 0.686, 0.168)),"
							+ " dot(color.rgb, vec3(0.272, 0.534, 0.131))), 1.0), color.a);")),
			new IFImageFilter("Invert", shader(
					"gl_FragColor = vec4(1.0 - color.rgb, color.a);"))));

	/**
	 * A fragment shader that reads the pixel into color and then runs body.
	 */
	private static String shader(String body) {
		// Every body can read color, the texture sample at the current coordinate, and must assign
		// gl_FragColor.
		return "varying highp vec2 textureCoordinate;\n"
				+ "uniform sampler2D inputImageTexture;\n"
				+ "void main()\n"
				+ "{\n"
				+ "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
				+ "    " + body + "\n"
				+ "}";
	}
}
