/*
 * Builds multi-vertex particles into a tapering ribbon strip. initCorners lays out pairs of
 * vertices down a rotated band, each with a fade factor. initParticle adds six ribbon values after
 * the base two, and writeParticle overwrites the last of them, the width, with the width times
 * that vertex's fade.
 */
package com.norlano.lw.flowers.lw.effects;

import android.content.Context;

public class RibbonParticles extends ParticleSystem {
	float ribbonWidth = 0.5f;
	float[] fadeFactors;
	public RibbonParticles(Context context, int maxParticles,
			int slotsPerUnit, 
			int mode,
			float spawnMin, float spawnMax, float dieTime, int emitRate, 
			int vertexShaderRes, int fragShaderRes, 
			String[] attribNames, int[] attribSizes, 
			String[] uniformNames) 
	{
		super(context, maxParticles, slotsPerUnit, mode, spawnMin, spawnMax,
				dieTime, emitRate, vertexShaderRes, fragShaderRes, attribNames,
				attribSizes, uniformNames);
	}

	@Override
	int initParticle(int vertexIndex)
	{
		int index = super.initParticle(vertexIndex);
		
		particleState[index++] = (float) (4.0f*(Math.random()-0.5f));
		particleState[index++] = -0.2f;
		particleState[index++] = 0.3f + (float)(0.4f*Math.random());
		// index has already advanced when the right side runs, so index-2 reads state[4]; with
		// state[4] at 0.5, this value falls in [0.3, 0.5).
		particleState[index++] = (1-particleState[index-2])*(0.6f+(float)(0.4f*Math.random()));
		particleState[index++] = 0.5f+(float)(Math.random())*0.5f;
		particleState[index++] = ribbonWidth;										// Width
		sizeScale = 1.15f;
		return index;
	}
	
	@Override
	int writeParticle(int cornerIndex, int vertexIndex) {
		int resultIndex = super.writeParticle(cornerIndex, vertexIndex);
		resultIndex--;
		// The vertex's last float becomes width times the corner's fade factor, which drops from 1
		// at the first pair to 0 at the last.
		vertexData[partsPerParticle*vertexStride*vertexIndex+vertexStride*cornerIndex+resultIndex] = fadeFactors[cornerIndex]*particleState[particleState.length-1];
		return resultIndex++;
	}
	
	@Override
	void initCorners() {
		// Runs from the base constructor, before this class's field initializers; fadeFactors
		// keeps its value because it has no initializer. Example: 8 vertices give size 3 and four
		// pairs at y 1.5, 1.25, 1.0 and 0.75, with fades 1, 2/3, 1/3 and 0. Every point is rotated
		// by π/6.
		int size = (baseCorners.length-4)/4;
		float c,s,w;
		w = 0.5f;
		c = (float) (Math.cos(Math.PI/6.0f));
		s = (float) (Math.sin(Math.PI/6.0f));
		fadeFactors = new float[baseCorners.length/2];
		float v = 1.0f;
		for (int i=0; i<baseCorners.length/4; i++) {
			{
				float x = w*0.25f;
				float y = 1.5f-0.25f*i;
				
				baseCorners[i*4 + 0] = c*x-s*y;
				baseCorners[i*4 + 1] = s*x+c*y;
				baseUvs[i*4+0] = 1;
				baseUvs[i*4+1] = v;
				
				fadeFactors[i*2+0] = (float)(size-i)/size;	
			}
			{
				float x = w*-0.25f;
				float y = 1.5f-0.25f*i;
				
				baseCorners[i*4 + 2] = c*x-s*y;
				baseCorners[i*4 + 3] = s*x+c*y;		
				baseUvs[i*4+2] = 0;
				baseUvs[i*4+3] = v;	
				fadeFactors[i*2+1] = (float)(size-i)/size;
			}
			
			// v alternates between 1 and 0 for each pair, so the texture repeats along the ribbon.
			v = v==1f ? 0f : 1f;
		}
	}

	/**
	 * Takes effect on the next update, which rebuilds every particle with the new width.
	 */
	public void setRibbonWidth(float f) {
		ribbonWidth = f;
		needsReset = true;
	}
	
	@Override
	public void bindTexture()
	{
		super.bindTexture();
	}
	
	@Override
	void beforeDraw() {
		
	}
}
