/*
 * Extends the base particle setup with five random values per particle after the wait time and
 * lifetime, and sets sizeScale to 0.1 for the corner offsets.
 */
package com.norlano.lw.flowers.lw.effects;

import android.content.Context;

public class SparkParticles extends ParticleSystem {

	public SparkParticles(Context context, int maxParticles,
			int slotsPerUnit, 
			int mode,
			float spawnMin, float spawnMax, float dieTime, int emitRate, 
			int vertexShaderRes, int fragShaderRes, 
			String[] attribNames, int[] attribSizes, 
			String[] uniformNames) 
	{
		super(context, maxParticles, slotsPerUnit, mode, spawnMin, spawnMax, dieTime, emitRate,
				vertexShaderRes, fragShaderRes, attribNames, attribSizes,
				uniformNames);
	}

	@Override
	int initParticle(int vertexIndex)
	{
		int index = super.initParticle(vertexIndex);
		
		// Two values uniform in [-1.5, 1.5), then two in [-0.025, 0.025).
		particleState[index++] = (float) (3.0f*(Math.random()-0.5f));
		particleState[index++] = (float) (3.0f*(Math.random()-0.5f));
		particleState[index++] = (float) (0.05f*(Math.random()-0.5f));
		particleState[index++] = (float) (0.05f*(Math.random()-0.5f));
		// π divided by this particle's lifetime: a lifetime of 2 gives about 1.571.
		particleState[index++] = (float)(Math.PI/particleState[1]);
		sizeScale = 0.1f;
		return index;
	}
	
	
}
