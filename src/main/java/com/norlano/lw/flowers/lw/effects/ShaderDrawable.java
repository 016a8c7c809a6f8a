/*
 * Base for drawables that use one shader program. A subclass fills in the shader resource ids,
 * attribute and uniform names, vertexData and a vertex buffer id, then calls upload. upload links
 * the program once, looks up locations and copies vertexData, plus optional indices, into GL
 * buffers. draw does nothing here; subclasses supply it.
 */
package com.norlano.lw.flowers.lw.effects;

import android.content.Context;
import android.opengl.GLES20;

import com.norlano.lw.flowers.lw.gl.RawTextReader;
import com.norlano.lw.flowers.lw.gl.ShaderProgram;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class ShaderDrawable {
	// Vertex data
	int vertexBufferId;
	
	final String tag = "Shader";
	final boolean isStatic = false;
	int indexBufferId;
	
	// Parent program and parameters
	int vertexShaderRes;
	int fragShaderRes;
	String[] attribNames;
	String[] uniformNames;
	int[] attribLocations;
	int[] uniformLocations;
	int programId;
	Context context;
	
	// Texturing
	int texture;
	
	// Defaults
	final int cornersPerQuad = 4;
	final static protected int FLOAT_SIZE_BYTES = 4;				// Byte size of float
	final static protected int SHORT_SIZE_BYTES = 2;				// Byte size of short
	boolean fromAssets = true;
	float alpha = 0;
	int indexCount;
	// Vertex data. Indicates all vertices including texture coordinates
	float vertexData[];
	
	// Buffer that directly feeds into OpenGL ES
	FloatBuffer vertexBuffer;
	
	// Index data
	short indexData[];
	ShortBuffer indexBuffer;
	int vertexCount;

	int componentsPerVertex;

	int bufferUsage = GLES20.GL_STATIC_DRAW;
	
	public ShaderDrawable(Context context) {
		programId = 0;
		this.context = context;
		texture = -1;
		alpha = 0;
		// -1 means no index data, which upload checks.
		indexCount = -1;
	}
	
	/**
	 * Recreates the location arrays from the name arrays, so the names must be set first;
	 * vertexBufferId must be a buffer id the caller has already generated.
	 */
	public void upload() {
		// Prepare buffers
		attribLocations = new int[attribNames.length];
		uniformLocations = new int[uniformNames.length];
		loadProgram();
		vertexBuffer = ByteBuffer
		.allocateDirect(vertexData.length*FLOAT_SIZE_BYTES)
		.order(ByteOrder.nativeOrder()).asFloatBuffer(); 
		((Buffer) vertexBuffer).clear();
		vertexBuffer.put(vertexData, 0, vertexData.length);
		((Buffer) vertexBuffer).flip();
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
		// glBufferData reallocates the buffer at vertexData's size using bufferUsage, and leaves
		// it bound.
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexData.length*FLOAT_SIZE_BYTES, vertexBuffer, bufferUsage);
		
		// Indices are uploaded only once indexCount has changed from its -1 default; only the
		// first indexCount entries go into indexBufferId.
		if(indexCount != -1) {
			// Prepare indices
			indexBuffer = ByteBuffer
			.allocateDirect(indexData.length*SHORT_SIZE_BYTES)
			.order(ByteOrder.nativeOrder()).asShortBuffer();
			((Buffer) indexBuffer).clear();
			indexBuffer.put(indexData, 0, indexCount);
			((Buffer) indexBuffer).flip();
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
			GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexCount*SHORT_SIZE_BYTES, indexBuffer, GLES20.GL_STATIC_DRAW);
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
		}
		
	}

	public void draw(float[] mvpMatrix) {
		
	}
	
	/**
	 * Compiles and links once while programId is 0, passing fromAssets to RawTextReader for both
	 * shaders; locations are queried on every call, into the arrays that upload created.
	 */
	public void loadProgram() {
		if(programId == 0) {
			String vertexShaderSource = RawTextReader.readRawText(context, vertexShaderRes, fromAssets);
			String fragmentShaderSource = RawTextReader.readRawText(context, fragShaderRes, fromAssets);
		
			programId = ShaderProgram.linkProgram(
					ShaderProgram.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource),
					ShaderProgram.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource), attribNames);	
		}
		for (int i =0; i < this.uniformLocations.length; i++) {
			this.uniformLocations[i] = GLES20.glGetUniformLocation(programId, this.uniformNames[i]);
		}
		for (int i = 0; i < this.attribLocations.length; i++) {
			this.attribLocations[i] = GLES20.glGetAttribLocation(programId, this.attribNames[i]);
		}
	}
}
