/*
 * Draws a screen-filling textured quad as two triangles, from interleaved X, Y, U, V floats in the
 * vertex buffer id it is given. The constructor sets up the shaders and names and uploads the
 * quad. updateSize rescales the quad to the surface's aspect ratio, and draw feeds it to the
 * upscaling shaders with the sampler on unit 0.
 */
package com.norlano.lw.flowers.lw.effects;

import android.content.Context;
import android.opengl.GLES20;

import com.norlano.lw.flowers.R;

import java.nio.Buffer;

public class UpscaleDrawable extends ShaderDrawable {
	public UpscaleDrawable(Context context, int quadVertexes) {
		super(context);
		this.vertexBufferId = quadVertexes; 
		/*
		 * Create 2 triangles for post processed fill screen quad
		 * 
		 * 00 ---- 01
		 *  |    /  |
		 *  | /     |
		 * 10 ---- 11
		 */ 
		vertexShaderRes = R.raw.upscaling_v;
		fragShaderRes = R.raw.upscaling_f;
		
		attribNames = new String[] {"a_Position", "a_TexCoor"};
		attribLocations = new int[attribNames.length];
		uniformNames = new String[] {"u_MVPMatrix", "u_Texture"};
		uniformLocations = new int[uniformNames.length];
		vertexData = new float[] {
			// X, Y, U, V
			2, -2, 1.f, 0.f,
			-2.f, -2.f, 0.f, 0.f,
			2.f, 2.f, 1.f, 1.f,
			
			2.f, 2.f, 1.f, 1.f,
			-2.f, -2.f, 0.f, 0.f,
			-2.f, 2.f, 0.f, 1.f
		};
		
		vertexCount = 6;
		componentsPerVertex = 4;
		fromAssets = false;
		upload();
	}
	
	/**
	 * Keeps each coordinate's sign but sets x to ±w/h and y to ±1: a 1080×1920 surface gives x =
	 * ±0.5625. The buffer is reallocated with glBufferData and left bound.
	 */
	public void updateSize(int w, int h) {
		float r = (float)w/(float)h;
		float v = 1f;
		for (int i = 0; i < vertexCount; i++) {
			vertexData[i*4 + 0] = r*Math.signum(vertexData[i*4 + 0]);
			vertexData[i*4 + 1] = v*Math.signum(vertexData[i*4 + 1]);
		}
		((Buffer) vertexBuffer).clear();
		vertexBuffer.put(vertexData, 0, vertexData.length);
		((Buffer) vertexBuffer).flip();
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexData.length*FLOAT_SIZE_BYTES, vertexBuffer, bufferUsage);
	}

	@Override
	public void draw(float[] mvpMatrix) {
		GLES20.glUseProgram(programId);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
		
		// Both attributes read the same 16-byte vertices: position at offset 0 and UV at offset 8.
		GLES20.glEnableVertexAttribArray(attribLocations[0]);
		GLES20.glVertexAttribPointer(attribLocations[0], 2, GLES20.GL_FLOAT, 
				false, 4*FLOAT_SIZE_BYTES, 0);
		GLES20.glEnableVertexAttribArray(attribLocations[1]);
		GLES20.glVertexAttribPointer(attribLocations[1], 2, GLES20.GL_FLOAT, 
				false, 4*FLOAT_SIZE_BYTES, 2*FLOAT_SIZE_BYTES);
		GLES20.glUniformMatrix4fv(uniformLocations[0], 1, false, mvpMatrix,0);
		// The sampler reads unit 0, and draw binds no texture, so the caller must have one bound
		// there.
		GLES20.glUniform1i(uniformLocations[1], 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
	}
}
