/*
 * Renders a page-curl effect over the layer's bounds with OpenGL, driven by three animatable float
 * properties: the distance from a bounds corner to the fold line, the curl radius, and the angle
 * of the fold direction in degrees. When the rendering context is native, the parameters and the
 * shared shader program go to nativeRender. Otherwise the Java path splits the quad into a flat
 * piece, up to nineteen strips along the curl, and a remaining piece. It then fills texture
 * coordinates, colours, and curled positions and normals into one interleaved array, and draws
 * that array as indexed triangles. The culling and reverse flags are plain fields that render
 * reads once at its start.
 */
package jp.co.sydatra.ebook.core.animation.layer.generic;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.graphics.AffineTransform;
import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.animation.layer.opengl.GLRenderingContext;
import jp.co.sydatra.animation.math.Vector3;
import jp.co.sydatra.ebook.core.animation.layer.DefaultPropertyAnimationLayer;
import jp.co.sydatra.opengl.resource.ShaderProgram;

public class CurlingEffectLayer extends EffectLayer {
	/**
	 * Builds the shading program for the shared resource under ShadingTextureShaderProgram. The
	 * fragment source only declares applyAlpha, so the factory appends a body that returns the
	 * colour unchanged, which lets the program link.
	 */
	private static jp.co.sydatra.animation.layer.generic.GenericLayer.RenderingContext.SharedResource.ResourceFactory<ShaderProgram> staticShadingTextureShaderProgramFactory = new jp.co.sydatra.animation.layer.generic.GenericLayer.RenderingContext.SharedResource.ResourceFactory<ShaderProgram>() {
		@Override
		public ShaderProgram createResource() {
			// the fragment shader is completed with a pass-through applyAlpha
			return new ShaderProgram(ShaderResource.Source.staticShadingTextureVertexShaderSource,
					ShaderResource.Source.staticShadingTextureFragmentShaderSource +
					"vec4 applyAlpha(vec4 color) {\n" +
					"\treturn color;\n" +
					"}\n");
		}
	};

	public boolean isBackCulling() {
		return backCulling;
	}

	public boolean isFrontCulling() {
		return frontCulling;
	}

	public boolean isReverse() {
		return reverse;
	}

	/**
	 * Both flags pick the GL culling mode in render. They are plain fields, not animated
	 * properties, so a change simply shows on the next render.
	 */
	public void setCulling(boolean frontCulling, boolean backCulling) {
		this.frontCulling = frontCulling;
		this.backCulling = backCulling;
	}

	/**
	 * When true, the Java path gives the curl's z offsets the opposite sign. It then mirrors all
	 * geometry about the vertical line at the bounds edge opposite the curling corner, negating z
	 * and normals.
	 */
	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	/**
	 * Values are stored as Float, so the cast unboxes. Access is synchronized on this layer, as in
	 * the matching setter.
	 */
	public float getRadius() {
		synchronized (this) {
			return (Float) internalGetProperty(AnimationPropertyPath.Radius);
		}
	}

	/**
	 * Radius of the cylinder the page wraps around. Zero or less gives a sharp fold with no curved
	 * strips.
	 */
	public void setRadius(float radius) {
		synchronized (this) {
			internalSetProperty(null, AnimationPropertyPath.Radius, radius);
		}
	}

	/**
	 * Distance from the curling corner, along the fold direction, to the line where the page
	 * starts to bend. render is only used while this is above zero.
	 */
	public float getDistance() {
		synchronized (this) {
			return (Float) internalGetProperty(AnimationPropertyPath.Distance);
		}
	}

	public void setDistance(float distance) {
		synchronized (this) {
			internalSetProperty(null, AnimationPropertyPath.Distance, distance);
		}
	}

	/**
	 * Fold direction in degrees. Its range selects which bounds corner is the curl origin in
	 * render.
	 */
	public float getAngle() {
		synchronized (this) {
			return (Float) internalGetProperty(AnimationPropertyPath.Angle);
		}
	}

	public void setAngle(float angle) {
		synchronized (this) {
			internalSetProperty(null, AnimationPropertyPath.Angle, angle);
		}
	}

	public CurlingEffectLayer() {
		super();

		// All three properties start at zero, so a new layer shows no curl and needsEffect returns
		// false until distance is raised.
		Float initialValue = 0.0f;

		initProperty(AnimationPropertyPath.Radius, initialValue);
		initProperty(AnimationPropertyPath.Distance, initialValue);
		initProperty(AnimationPropertyPath.Angle, initialValue);
	}

	@Override
	protected boolean needsEffect(AnimationContext animationContext) {
		// Reads the animated value for the current frame from the context, not only the stored
		// one.
		return (Float) getAnimationProperty(animationContext, AnimationPropertyPath.Distance) > 0.0f;
	}

	@Override
	protected void render(AnimationContext animationContext, GLRenderingContext renderingContext, int canvasWidth, int canvasHeight) {
		// Takes this frame's animated values and copies the three flag fields once, so the whole
		// frame uses one consistent set.
		Rect2 bounds = getAnimationProperty(animationContext).getBounds();
		Point2 origin = bounds.getOrigin();
		Size2 size = bounds.getSize();
		float radius = (Float) getAnimationProperty(animationContext, AnimationPropertyPath.Radius);
		float distance = (Float) getAnimationProperty(animationContext, AnimationPropertyPath.Distance);
		float angle = (Float) getAnimationProperty(animationContext, AnimationPropertyPath.Angle);
		boolean frontCulling = this.frontCulling;
		boolean backCulling = this.backCulling;
		boolean reverse = this.reverse;

		// The native path receives only raw parameters and the program name. All geometry below is
		// built on the Java path alone.
		if (renderingContext.isNative()) {
			// Bounds are passed flat as {x, y, width, height}.
			float[] boundsArray = {
				origin.getX(),
				origin.getY(),
				size.getWidth(),
				size.getHeight()
			};

			ShaderProgram shaderProgram = renderingContext.getSharedResource().getShaderProgram(ShaderResource.Key.ShadingTextureShaderProgram, staticShadingTextureShaderProgramFactory);

			nativeRender(renderingContext, shaderProgram.getShaderProgramName(), canvasWidth, canvasHeight, radius, distance, angle, boundsArray, frontCulling, backCulling, reverse);
		} else {
			float x = origin.getX();
			float y = origin.getY();
			float width = size.getWidth();
			float height = size.getHeight();
			// Origin of the curl frame. The angle branches below overwrite x and y with a bounds
			// corner, and z stays 0.
			float[] curlingAxis = {x, y, 0.0f};

			float flipAxisOffset;
			// Examples: angle 45 uses corner (x, y) with the mirror line at x + width; 120 uses (x
			// + width, y) with the line at x; -45 uses (x, y + height); -120 uses (x + width, y +
			// height).
			if (angle < 0.0f) {
				if (angle < -90.0f) {
					curlingAxis[0] = x + width;
					curlingAxis[1] = y + height;
					flipAxisOffset = x;
				} else {
					curlingAxis[0] = x;
					curlingAxis[1] = y + height;
					flipAxisOffset = x + width;
				}
			} else if (angle < 90.0f) {
				curlingAxis[0] = x;
				curlingAxis[1] = y;
				flipAxisOffset = x + width;
			} else {
				curlingAxis[0] = x + width;
				curlingAxis[1] = y;
				flipAxisOffset = x;
			}

			// Corners of the bounds in the order (x,y), (x,y+h), (x+w,y+h), (x+w,y), all at z = 0.
			float[] quadVertices = {
				x, y, 0.0f,
				x, y + height, 0.0f,
				x + width, y + height, 0.0f,
				x + width, y, 0.0f,
			};
			// Each vertex takes 12 floats: position 0–2, normal 3–5, texture coordinate 6–7,
			// colour 8–11. 1008 floats hold 84 vertices and 126 shorts hold 42 triangles, which is
			// 21 polygons of four vertices: the flat piece, 19 strips and the remaining piece.
			float[] vertexArray = new float[1008];
			short[] indexArray = new short[126];
			// splitQuad fills these as total float count, total index count, then the float and
			// index counts of the flat piece alone.
			int[] counts = {0, 0, 0, 0};

			double angleRadian = (float)(angle * Math.PI / 180.0);
			float angleCos = (float)Math.cos(angleRadian);
			float angleSin = (float)Math.sin(angleRadian);

			// distance is the position of the first cut. With 20 sides, each strip covers a
			// twentieth of half the cylinder's circumference.
			splitQuad(20, quadVertices, radius, curlingAxis, distance, angleCos, angleSin, vertexArray, 12, indexArray, counts);

			// counts[0] counts floats, so dividing by the stride gives the number of vertices.
			int vertexCount = counts[0] / 12;

			// Texture coordinates come from the still-flat positions, so this call must run before
			// fillRoundedPosition moves the vertices. Each point then keeps the texel it had on
			// the flat page.
			fillTextureCoord(vertexCount, vertexArray, 12, bounds);
			fillModulationColor(vertexCount, vertexArray, 12, Color.White);
			// Floats before counts[2] belong to the flat piece. Every vertex after it, in the
			// strips and the remaining piece, gets curled.
			fillFlatPosition(counts[2] / 12, vertexArray, 0, 12);
			// The plane axis here is distance, the same as the first split, so a vertex's local x
			// is how far past the fold line it lies.
			fillRoundedPosition(vertexCount - counts[2] / 12, vertexArray, counts[2], 12, radius, curlingAxis, distance, angleCos, angleSin, reverse);

			if (reverse) {
				// Runs after curling so the mirror applies to the final positions and normals.
				fillReversedPosition(vertexCount, vertexArray, 0, 12, flipAxisOffset);
			}

			// The nested choice maps (front, back) to Both, Front, Back or None.
			renderingContext.setCullingType(frontCulling ?
											backCulling ? GLRenderingContext.CullingType.Both : GLRenderingContext.CullingType.Front :
											backCulling ? GLRenderingContext.CullingType.Back : GLRenderingContext.CullingType.None);
			try {
				renderingContext.renderImageVertices(
					renderingContext.getSharedResource().getShaderProgram(ShaderResource.Key.ShadingTextureShaderProgram, staticShadingTextureShaderProgramFactory),
					canvasWidth, canvasHeight,
					AffineTransform.staticIdentityAffineTransform,
					vertexCount,
					vertexArray, 0, 12, //float positionArray
					vertexArray, 3, 12, //float normalArray
					vertexArray, 6, 12, //float textureCoordArray
					vertexArray, 8, 12, //float colorArray
					indexArray, 0, counts[1], //short drawingIndexArray
					GLRenderingContext.ElementType.Triangles);
			} finally {
				// Resets culling even if drawing throws, so later drawing in this context is not
				// culled.
				renderingContext.setCullingType(GLRenderingContext.CullingType.None);
			}
		}
	}

	/**
	 * Writes left minus right component by component. The values are read before assign is called,
	 * so result may be one of the inputs.
	 */
	public static void minus3(float[] result, int resultOffset, float[] left, int leftOffset, float[] right, int rightOffset) {
		Vector3.assign(result, resultOffset,
					   left[leftOffset] - right[rightOffset],
					   left[leftOffset + 1] - right[rightOffset + 1],
					   left[leftOffset + 2] - right[rightOffset + 2]);
	}

	public static void multiply3(float[] vector, int offset, float scale) {
		Vector3.assign(vector, offset,
					   vector[offset] * scale,
					   vector[offset + 1] * scale,
					   vector[offset + 2] * scale);
	}

	/**
	 * Adds (x, y, z) to the vector in place.
	 */
	public static void translate3(float[] vector, int offset, float x, float y, float z) {
		Vector3.assign(vector, offset,
					   vector[offset] + x,
					   vector[offset + 1] + y,
					   vector[offset + 2] + z);
	}

	/**
	 * Saves x and y before assigning, so the rotation works in place. Passing -sin rotates by the
	 * negative angle.
	 */
	public static void rotate3ByAxisZ(float[] vector, int offset, float cos, float sin) {
		float x = vector[offset];
		float y = vector[offset + 1];
		Vector3.assign(vector, offset,
					   x * cos - y * sin,
					   x * sin + y * cos,
					   vector[offset + 2]);
	}

	/**
	 * Maps a point into the curl's local frame. The curling corner becomes the origin, the fold
	 * direction becomes +x, and x = 0 lies freeformPlaneAxis along it. Example: with corner (0,0),
	 * angle 0 and plane axis 30, point (40, 5, 0) maps to (10, 5, 0).
	 */
	private static void transform3(float[] vector, int offset, float[] curlingAxis, float freeformPlaneAxis, float curlAngleCos, float curlAngleSin) {
		translate3(vector, offset, -curlingAxis[0], -curlingAxis[1], -curlingAxis[2]);
		rotate3ByAxisZ(vector, offset, curlAngleCos, -curlAngleSin);
		translate3(vector, offset, -freeformPlaneAxis, 0.0f, 0.0f);
	}

	/**
	 * Applies transform3's steps in reverse order with opposite signs, so the pair round-trips.
	 * splitConvex and fillRoundedPosition rely on that.
	 */
	private static void inverseTransform3(float[] vector, int offset, float[] curlingAxis, float freeformPlaneAxis, float curlAngleCos, float curlAngleSin) {
		translate3(vector, offset, freeformPlaneAxis, 0.0f, 0.0f);
		rotate3ByAxisZ(vector, offset, curlAngleCos, curlAngleSin);
		translate3(vector, offset, curlingAxis[0], curlingAxis[1], curlingAxis[2]);
	}

	/**
	 * Finds where segment v0→v1 crosses x = 0 by moving from v0 along the direction by
	 * -v0X/directionX. The callers here only pass ends on opposite sides, so directionX is not
	 * zero. Example: (-2,0,0) to (2,4,0) gives (0,2,0).
	 */
	public static void vertexWithPlaneY(float[] result, int resultOffset, float[] vertices0, int offset0, float[] vertices1, int offset1) {
		float v0X = vertices0[offset0];
		float v0Y = vertices0[offset0 + 1];
		float v0Z = vertices0[offset0 + 2];
		float v1X = vertices1[offset1];
		float v1Y = vertices1[offset1 + 1];
		float v1Z = vertices1[offset1 + 2];
		float directionX = v1X - v0X;
		float directionY = v1Y - v0Y;
		float directionZ = v1Z - v0Z;

		// intersection of the edge with the plane x = 0
		result[resultOffset] = 0.0f;
		result[resultOffset + 1] = v0Y - directionY * v0X / directionX;
		result[resultOffset + 2] = v0Z - directionZ * v0X / directionX;
	}

	/**
	 * Splits a convex polygon, walked in order, by the plane x = 0. Vertices with x < 0 go to
	 * polygon0; the rest, x = 0 included, go to polygon1. A crossing point is inserted before a
	 * vertex entering a side and after one leaving it. Example: square (-1,-1),(-1,1),(1,1),(1,-1)
	 * yields (0,-1),(-1,-1),(-1,1),(0,1) and (0,1),(1,1),(1,-1),(0,-1).
	 */
	public static void splitConvexByPlaneY(
		float[] polygonVertices, int polygonVertexCount,
		float[] polygon0Vertices, float[] polygon1Vertices, int[] vertexCounts) {

		int polygon0VertexCount = 0;
		int polygon1VertexCount = 0;
		for (int i = 0; i < polygonVertexCount; ++i) {
			int v0Offset = i * 3;
			// Neighbour indices wrap, so the first vertex's previous neighbour is the last vertex.
			int v1Offset = ((i + polygonVertexCount - 1) % polygonVertexCount) * 3;
			int v2Offset = ((i + 1) % polygonVertexCount) * 3;

			if (polygonVertices[v0Offset] < 0.0f) {
				if (!(polygonVertices[v1Offset] < 0.0f)) {
					vertexWithPlaneY(polygon0Vertices, polygon0VertexCount * 3, polygonVertices, v1Offset, polygonVertices, v0Offset);
					++polygon0VertexCount;
				}
				Vector3.assign(polygon0Vertices, polygon0VertexCount * 3, polygonVertices[v0Offset], polygonVertices[v0Offset + 1], polygonVertices[v0Offset + 2]);
				++polygon0VertexCount;

				if (!(polygonVertices[v2Offset] < 0.0f)) {
					vertexWithPlaneY(polygon0Vertices, polygon0VertexCount * 3, polygonVertices, v0Offset, polygonVertices, v2Offset);
					++polygon0VertexCount;
				}
			} else {
				if (polygonVertices[v1Offset] < 0.0f) {
					vertexWithPlaneY(polygon1Vertices, polygon1VertexCount * 3, polygonVertices, v0Offset, polygonVertices, v1Offset);
					++polygon1VertexCount;
				}
				Vector3.assign(polygon1Vertices, polygon1VertexCount * 3, polygonVertices[v0Offset], polygonVertices[v0Offset + 1], polygonVertices[v0Offset + 2]);
				++polygon1VertexCount;

				if (polygonVertices[v2Offset] < 0.0f) {
					vertexWithPlaneY(polygon1Vertices, polygon1VertexCount * 3, polygonVertices, v0Offset, polygonVertices, v2Offset);
					++polygon1VertexCount;
				}
			}
		}

		vertexCounts[0] = polygon0VertexCount;
		vertexCounts[1] = polygon1VertexCount;
	}

	/**
	 * Cuts in the curl's local frame and maps the results back, so the cut runs perpendicular to
	 * the fold direction. polygon0 is the part whose projection along that direction is below
	 * freeformPlaneAxis.
	 */
	public static void splitConvex(
		float[] sourceVertices, int polygonVertexCount,
		float[] polygon0Vertices, float[] polygon1Vertices, int[] vertexCounts,
		float[] curlingAxis, float freeformPlaneAxis, float curlAngleCos, float curlAngleSin) {

		// The copy lets a caller pass the same array as source and polygon0, as splitQuad does,
		// without output overwriting unread input.
		float[] localPolygonVertices = new float[polygonVertexCount * 3];

		for (int i = 0; i < polygonVertexCount; ++i) {
			int offset = i * 3;

			Vector3.assign(localPolygonVertices, offset, sourceVertices, offset);
			transform3(localPolygonVertices, offset, curlingAxis, freeformPlaneAxis, curlAngleCos, curlAngleSin);
		}

		splitConvexByPlaneY(localPolygonVertices, polygonVertexCount, polygon0Vertices, polygon1Vertices, vertexCounts);

		// inverse transform each polygon
		for (int i = 0; i < vertexCounts[0]; ++i) {
			inverseTransform3(polygon0Vertices, i * 3, curlingAxis, freeformPlaneAxis, curlAngleCos, curlAngleSin);
		}

		for (int i = 0; i < vertexCounts[1]; ++i) {
			inverseTransform3(polygon1Vertices, i * 3, curlingAxis, freeformPlaneAxis, curlAngleCos, curlAngleSin);
		}
	}

	/**
	 * The first cut at distance leaves the part at or past the fold line as the flat piece, which
	 * is written first. If radius > 0, steps 1 to sides−1 cut strips off the remainder and write
	 * them in turn. The final remainder is written last. Example: with radius 10 and 20 sides,
	 * each strip is about 1.571 wide.
	 */
	private static void splitQuad(
			int sides, float[] quadVertices, float segmentRadius,
			float[] curlingAxis, float freeformPlaneAxis,
			float curlAngleCosine, float curlAngleSine,
			float[] curledVertexArray, int vertexStride,
			short[] indexArray, int[] counts) {

		// copy polygon vertices, with room for one extra vertex after a split
		float[] leftPolygonArray = {
			quadVertices[0], quadVertices[1], quadVertices[2],
			quadVertices[3], quadVertices[4], quadVertices[5],
			quadVertices[6], quadVertices[7], quadVertices[8],
			quadVertices[9], quadVertices[10], quadVertices[11],
			0.0f, 0.0f, 0.0f
		};
		float[] rightPolygonArray = new float[18];
		// leftPolygonArray is both input and left output of every split, so the remainder shrinks
		// in place. Each split updates the vertex count in slot 0.
		int[] polygonVerticesCountArray = {4, 0};
		int[] filledCountArray = {0, 0};

		// split polygon
		splitConvex(leftPolygonArray, polygonVerticesCountArray[0], leftPolygonArray, rightPolygonArray, polygonVerticesCountArray, curlingAxis, freeformPlaneAxis, curlAngleCosine, curlAngleSine);
		// The flat piece goes at float offset 0 and index offset 0.
		fillVertices(rightPolygonArray, polygonVerticesCountArray[1], curledVertexArray, 0, vertexStride, indexArray, 0, filledCountArray);

		int vertexOffset = filledCountArray[0];
		int indexOffset = filledCountArray[1];

		counts[2] = vertexOffset; // float count of the flat part
		counts[3] = indexOffset; // index count of the flat part

		// split polygon by curl
		if (segmentRadius > 0.0f) {
			for (int step = 1; step < sides; ++step) {
				// For step s, the cut sits s/sides of the half circumference behind the fold line.
				// With radius 10 and 20 sides, step 1 is at distance − 1.571.
				splitConvex(leftPolygonArray, polygonVerticesCountArray[0], leftPolygonArray, rightPolygonArray, polygonVerticesCountArray, curlingAxis, (float)(freeformPlaneAxis - segmentRadius * Math.PI * step / sides), curlAngleCosine, curlAngleSine);
				fillVertices(rightPolygonArray, polygonVerticesCountArray[1], curledVertexArray, vertexOffset, vertexStride, indexArray, indexOffset, filledCountArray);

				vertexOffset += filledCountArray[0];
				indexOffset += filledCountArray[1];
			}
		}
		// What is left after the last cut, including any part beyond half a turn, is written last.
		fillVertices(leftPolygonArray, polygonVerticesCountArray[0], curledVertexArray, vertexOffset, vertexStride, indexArray, indexOffset, filledCountArray);

		vertexOffset += filledCountArray[0];
		indexOffset += filledCountArray[1];

		counts[0] = vertexOffset; // total float count
		counts[1] = indexOffset; // total index count
	}

	/**
	 * Copies positions into the interleaved array at float offset offset with a +z normal, then
	 * fans triangles around the first vertex. Example: 5 vertices at offset 48 with stride 12 give
	 * first index 4, triangles (4,5,6), (4,6,7), (4,7,8), 60 floats and 9 indices. Fewer than 3
	 * vertices give no triangles.
	 */
	private static void fillVertices(
		float[] polygonVertices, int polygonVertexCount,
		float[] vertexArray, int offset, int vertexStride,
		short[] indexArray, int indexOffset, int[] filledCounts) {

		for (int i = 0; i < polygonVertexCount; i += 1) {
			int vertexPtr = i * vertexStride + offset;
			int polygonPtr = i * 3;

			// position
			vertexArray[vertexPtr] = polygonVertices[polygonPtr];
			vertexArray[vertexPtr + 1] = polygonVertices[polygonPtr+1];
			vertexArray[vertexPtr + 2] = polygonVertices[polygonPtr+2];

			// normal
			vertexArray[vertexPtr + 3] = 0.0f;
			vertexArray[vertexPtr + 4] = 0.0f;
			vertexArray[vertexPtr + 5] = 1.0f;
		}

		// triangle fan
		for (int i = 2; i < polygonVertexCount; i += 1) {
			int indexPtr = (i - 2) * 3 + indexOffset;
			int firstVertexIndex = offset / vertexStride;

			indexArray[indexPtr] = (short)(0 + firstVertexIndex);
			indexArray[indexPtr+1] = (short)(i - 1 + firstVertexIndex);
			indexArray[indexPtr+2] = (short)(i + firstVertexIndex);
		}

		filledCounts[0] = vertexStride * polygonVertexCount;
		filledCounts[1] = 3 * Math.max(polygonVertexCount - 2, 0);
	}

	/**
	 * u runs from 0 at x to 1 at x + width. v is flipped, so y maps to 1 and y + height maps to 0.
	 */
	private static void fillTextureCoord(int vertexCount, float[] vertexArray, int vertexStride, Rect2 bounds) {
		Point2 origin = bounds.getOrigin();
		Size2 size = bounds.getSize();
		float x = origin.getX();
		float y = origin.getY();
		float width = size.getWidth();
		float height = size.getHeight();

		for (int i = 0; i < vertexCount; i += 1) {
			int vertexPtr = i * vertexStride;

			vertexArray[vertexPtr + 6] = (vertexArray[vertexPtr] - x) / width;
			vertexArray[vertexPtr + 7] = 1.0f - (vertexArray[vertexPtr + 1] - y) / height;
		}
	}

	/**
	 * Writes one RGBA into every vertex. With white, the shader's final multiply leaves the shaded
	 * colour unchanged.
	 */
	private static void fillModulationColor(int vertexCount, float[] vertexArray, int vertexStride, Color color) {
		float r = color.getR();
		float g = color.getG();
		float b = color.getB();
		float a = color.getA();

		for (int i = 0; i < vertexCount; i += 1) {
			int vertexPtr = i * vertexStride;

			vertexArray[vertexPtr + 8] = r;
			vertexArray[vertexPtr + 9] = g;
			vertexArray[vertexPtr + 10] = b;
			vertexArray[vertexPtr + 11] = a;
		}
	}

	/**
	 * Gives each flat-piece vertex, from float offset offset, the normal (0, 0, 1).
	 */
	private static void fillFlatPosition(int vertexCount, float[] vertexArray, int offset, int vertexStride) {
		for (int i = 0; i < vertexCount; i += 1) {
			int vertexPtr = i * vertexStride + offset;

			// normal
			vertexArray[vertexPtr + 3] = 0.0f;
			vertexArray[vertexPtr + 4] = 0.0f;
			vertexArray[vertexPtr + 5] = 1.0f;
		}
	}

	/**
	 * In the local frame, a vertex's distance behind the fold line becomes arc length. θ = x / r
	 * puts it at (r sinθ, y, r(1 − cosθ)). Past half a turn it lies flat at height 2r, running
	 * back toward the fold line. Example, r = 10: x = −5π gives (−10, y, 10), and x = −40 gives
	 * (8.584, y, 20).
	 */
	private static void fillRoundedPosition(
			int vertexCount, float[] vertexArray, int offset, int vertexStride,
			float segmentRadius, float[] curlingAxis, float freeformPlaneAxis,
			float curlAngleCosine, float curlAngleSine, boolean reverse) {

		float halfPerimeterOfSegment = (float)(Math.PI * segmentRadius);
		float reverseScale = reverse ? -1.0f : 1.0f;

		for (int i = 0; i < vertexCount; i += 1) {
			int vertexPtr = offset + i * vertexStride;
			float[] curvedVertex = {vertexArray[vertexPtr], vertexArray[vertexPtr + 1], vertexArray[vertexPtr + 2]};
			float[] curvedNormalVertex;

			transform3(curvedVertex, 0, curlingAxis, freeformPlaneAxis, curlAngleCosine, curlAngleSine);

			curvedNormalVertex = new float[] {curvedVertex[0], curvedVertex[1], curvedVertex[2]};

			// At x = −πr both branches give (0, y, 2r), so the surface stays continuous. With
			// radius ≤ 0 this branch is always taken: overrun = −x and z = 0, a sharp fold that
			// mirrors the part across the fold line.
			if (!(curvedVertex[0] > -halfPerimeterOfSegment && segmentRadius > 0.0f)) {
				// beyond half a turn the page lies flat on top of the cylinder
				float overrun = -curvedVertex[0] - halfPerimeterOfSegment;

				curvedVertex[0] = overrun;
				curvedVertex[2] = reverseScale * 2.0f * segmentRadius;

				curvedNormalVertex[0] = overrun;
				// Puts the normal point one unit below the vertex in z, or above when reverse.
				curvedNormalVertex[2] = curvedVertex[2] - reverseScale;
			} else {
				// wrap the vertex around a cylinder of the segment radius
				float theta = curvedVertex[0] / segmentRadius;
				double thetaSin = Math.sin(theta);
				double thetaCos = Math.cos(theta);

				curvedVertex[0] = (float)(segmentRadius * thetaSin);
				curvedVertex[2] = (float)((segmentRadius - segmentRadius * thetaCos) * reverseScale);

				// Puts the normal point on the cylinder axis (0, y, r·scale), so the normal runs
				// from the surface toward the axis with length r. The shader normalizes it.
				curvedNormalVertex[0] = 0;
				curvedNormalVertex[2] = segmentRadius * reverseScale;
			}

			// The inverse transform is only rotation and translation, so the difference of the two
			// mapped points is the local normal rotated into layer space.
			inverseTransform3(curvedVertex, 0, curlingAxis, freeformPlaneAxis, curlAngleCosine, curlAngleSine);
			inverseTransform3(curvedNormalVertex, 0, curlingAxis, freeformPlaneAxis, curlAngleCosine, curlAngleSine);

			float x0 = curvedVertex[0];
			float y0 = curvedVertex[1];
			float z0 = curvedVertex[2];
			float x1 = curvedNormalVertex[0];
			float y1 = curvedNormalVertex[1];
			float z1 = curvedNormalVertex[2];

			vertexArray[vertexPtr] = x0;
			vertexArray[vertexPtr + 1] = y0;
			vertexArray[vertexPtr + 2] = z0;

			vertexArray[vertexPtr + 3] = x1 - x0;
			vertexArray[vertexPtr + 4] = y1 - y0;
			// z is multiplied by reverseScale a second time, so the stored z is −1 on the
			// flat-over part and r·cosθ on the cylinder for either setting.
			vertexArray[vertexPtr + 5] = reverseScale * (z1 - z0);
		}
	}

	/**
	 * Mirrors each vertex across the vertical line x = axisX and negates z and the whole normal.
	 * Example: with axisX 100, x 130 becomes 70.
	 */
	private static void fillReversedPosition(
			int vertexCount, float[] vertexArray, int offset, int vertexStride,
			float axisX) {

		for (int i = 0; i < vertexCount; i += 1) {
			int vertexPtr = offset + i * vertexStride;

			vertexArray[vertexPtr] = axisX - (vertexArray[vertexPtr] - axisX);
			vertexArray[vertexPtr + 1] = vertexArray[vertexPtr + 1];
			vertexArray[vertexPtr + 2] = -vertexArray[vertexPtr + 2];
			vertexArray[vertexPtr + 3] = -vertexArray[vertexPtr + 3];
			vertexArray[vertexPtr + 4] = -vertexArray[vertexPtr + 4];
			vertexArray[vertexPtr + 5] = -vertexArray[vertexPtr + 5];
		}
	}

	private interface ShaderResource {
		public interface Key {
			static final String ShadingTextureShaderProgram = "shadingTextureShaderProgram";
		}

		public interface Source {
			/**
			 * The light sits at the eye. Diffuse uses the absolute dot product so both faces are
			 * lit, over an ambient of 0.1. Where the transformed normal has negative z, 90% white
			 * is blended over the texel.
			 */
			static final String staticShadingTextureFragmentShaderSource =
				"#version 100\n" +
				"precision mediump float;\n" +
				"uniform vec3 uEyePosition;\n" +
				"uniform highp mat4 uModelViewMatrix;\n" +
				"uniform mat3 uInverseTransposeModelViewMatrix;\n" +
				"uniform sampler2D uTexture;\n" +
				"varying vec3 vPosition;\n" +
				"varying vec3 vNormal;\n" +
				"varying vec2 vTextureCoord;\n" +
				"varying vec4 vColor;\n" +
				"vec4 applyAlpha(vec4 color);\n" +
				"void main() {\n" +
				"\tvec3 lightPosition = uEyePosition;\n" +
				"\tvec3 surfaceToLight = normalize(lightPosition - (uModelViewMatrix * vec4(vPosition, 1.)).xyz);\n" +
				"\tvec3 normal = normalize(uInverseTransposeModelViewMatrix * vNormal);\n" +
				"\tfloat diffuse = abs(dot(normal, surfaceToLight));\n" +
				"\tfloat ambient = .1;\n" +
				"\tvec4 surfaceColor = texture2D(uTexture, vTextureCoord);\n" +
				"\tif (normal.z < 0.) {\n" +
				"\t\tvec4 overlapColor = vec4(1., 1., 1., .9);\n" +
				"\t\tsurfaceColor = surfaceColor * (1. - overlapColor.a) + vec4(vec3(overlapColor) * overlapColor.a, overlapColor.a);\n" +
				"\t}\n" +
				"\tgl_FragColor = applyAlpha(vec4(surfaceColor.rgb * (ambient + (1. - ambient) * diffuse), surfaceColor.a)) * vec4(vColor.rgb, 1.) * vColor.a;\n" +
				"}\n"
			;

			/**
			 * Passes position and normal through unchanged and maps texture coordinates through
			 * uTextureCoordsMatrix.
			 */
			static final String staticShadingTextureVertexShaderSource =
				"#version 100\n" +
				"uniform mat4 uProjectionMatrix;\n" +
				"uniform mat4 uModelViewMatrix;\n" +
				"uniform mat3 uTextureCoordsMatrix;\n" +
				"attribute vec3 aPosition;\n" +
				"attribute vec3 aNormal;\n" +
				"attribute vec2 aTextureCoord;\n" +
				"attribute vec4 aColor;\n" +
				"varying vec3 vPosition;\n" +
				"varying vec3 vNormal;\n" +
				"varying vec2 vTextureCoord;\n" +
				"varying vec4 vColor;\n" +
				"void main() {\n" +
				"\tvPosition = aPosition;\n" +
				"\tvNormal = aNormal;\n" +
				"\tvTextureCoord = (uTextureCoordsMatrix * vec3(aTextureCoord, 1.)).xy;\n" +
				"\tvColor = aColor;\n" +
				"\tgl_Position = uProjectionMatrix * uModelViewMatrix * vec4(aPosition, 1.);\n" +
				"}\n"
			;
		}
	}

	/**
	 * Keys for the three float properties, used by the accessors and read in needsEffect and
	 * render.
	 */
	public interface AnimationPropertyPath extends DefaultPropertyAnimationLayer.AnimationPropertyPath {
		static final String Distance = "curlingEffectLayer.distance";
		static final String Radius = "curlingEffectLayer.radius";
		static final String Angle = "curlingEffectLayer.angle";
	}

	/**
	 * Each key is the matching property path with "implicitAnimation." in front.
	 */
	public interface ImplicitAnimationKey extends DefaultPropertyAnimationLayer.ImplicitAnimationKey {
		static final String Distance = "implicitAnimation." + CurlingEffectLayer.AnimationPropertyPath.Distance;
		static final String Radius = "implicitAnimation." + CurlingEffectLayer.AnimationPropertyPath.Radius;
		static final String Angle = "implicitAnimation." + CurlingEffectLayer.AnimationPropertyPath.Angle;
	}

	/**
	 * Receives the same values the Java path derives from, plus the linked program's name.
	 */
	private static final native void nativeRender(GLRenderingContext renderingContext, int shaderProgramName, int canvasWidth, int canvasHeight, float radius, float distance, float angle, float[] bounds, boolean frontCulling, boolean backCulling, boolean reverse);

	private boolean frontCulling = false;

	private boolean backCulling = false;

	private boolean reverse = false;
}
