/*
 * Runs a fixed pool of particles that are respawned in time slots. All per-vertex data lives in
 * one float array that is copied into a GL vertex buffer. The constructor builds the attribute and
 * uniform layout and the triangle-strip indices. configure and prefill then give every particle a
 * wait time and a lifetime. Each frame the CPU only rewrites the particles whose slots have come
 * due and sends the elapsed time as u_Time; once elapsed passes wrapOffset, a window of wait times
 * is shifted back so the cycle repeats. load ends with glBufferSubData, so uploadVertices (and
 * uploadIndices for multi-vertex particles) must run before it.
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

public class ParticleSystem {
	private final String tag = "Particles";
	protected final static int FLOAT_SIZE_BYTES = 4;
	protected final static int SHORT_SIZE_BYTES = 2;
	
	// Vertex data
	public int vertexBufferId;
	
	// Vertices per particle; above 1 particles are drawn as triangle strips
	protected int partsPerParticle = 1;

	// Parent program and parameters
	int[] attribSizes;
	/**
	 * Floats per vertex: the sum of every attribute size, including the built-in corner, UV, wait
	 * and lifetime ones; stride holds the same value in bytes.
	 */
	int vertexStride;
	int vertexShaderRes;
	int fragShaderRes;
	String[] attribNames;
	String[] uniformNames;
	int[] attribLocations;
	int[] uniformLocations;
	int programId = 0;
	Context context;
	
	// Texturing
	public int textureId;
	
	// Particle params
	int particleCount;		// Total stored particles 
	int slotsPerUnit;					// How many particles share one time slot
	float slotSpacing = 1;				// Current particle slot width
	float dieTime;						// After this time particle is not rendered
	float spawnMin, spawnMax;			// Time interval of particle spawn
	float spawnCenter;					// Average spawn time plus die time
	float elapsed;					// Elapsed time accumulator
	public int indexBufferId;			// Buffer for indices
	float emitCount;					// How many particles to emit

	int headIndex;						// Where the particle front is in particle based time
	int tailIndex;						// Where to add next particle
	int drawIndexCount;					// How many indexes to draw
	int recycleCount;					// How many particles to remove each time
	float wrapOffset;					// Where particles front overruns first particle position;
	int stride;							// Vertex data stride in bytes
	int attribOffsets[];				// Offsets of attributes in bytes
	boolean needsReset;					// Parameters have changed
	final float baseUvs[];
	
	protected final int verticesPerQuad = 4; 
	final short indices[];
	
	// Default texture coords and corners
	final float baseCorners[] ;
	
	// Local particle storage. Number of vertices
	final float vertexData[];
	
	// Local particle storage. Connection data
	final short indexData[];
	
	// Buffer that directly feeds into OpenGL ES
	public final FloatBuffer vertexBuffer;
	public final ShortBuffer indexBuffer;

	/**
	 * Emit rate given at construction; setIntensity always scales from this, so repeated calls
	 * don't compound.
	 */
	float baseEmitRate;
	
	/**
	 * Scratch values for the particle being written: wait time at 0, lifetime at 1, then subclass
	 * attributes; in quad mode it leaves out the four corner and UV floats, which writeParticle
	 * adds per corner.
	 */
	float particleState[];
	float sizeScale;
	
	public ParticleSystem(Context context, int maxParticles,
			int slotsPerUnit, 
			int mode,
			float spawnMin, float spawnMax, float dieTime, int emitRate, 
			int vertexShaderRes, int fragShaderRes, 
			String[] attribNames, int[] attribSizes, 
			String[] uniformNames) 
	{
		this.context = context;
		elapsed = 0;
		particleCount = maxParticles;
		this.slotsPerUnit = slotsPerUnit;
		int[] finalSizes;
		int attribStartAt = 0;
		// mode is the vertex count per particle; above 1, each vertex also gets a 2-float corner
		// and a 2-float UV ahead of the wait time and lifetime. Example: mode 4 with attribSizes
		// {1,1} gives sizes {2,2,1,1,1,1} and vertexStride 8.
		if(mode > 1) {
			// Include corner and UV coordinates
			finalSizes = new int[attribSizes.length+4];
			finalSizes[0] = 2;
			finalSizes[1] = 2;
			attribStartAt = 2;
		} else {
			finalSizes = new int[attribSizes.length+2];
		}
		// Add wait time and visible lifetime
		finalSizes[attribStartAt++] = 1;
		finalSizes[attribStartAt++] = 1;
		for (int i = 0; i < attribSizes.length; i++) {
			finalSizes[i + attribStartAt] = attribSizes[i];
		}
		for (int i = 0; i < finalSizes.length; i++) {
			vertexStride += finalSizes[i];
		}
		
		partsPerParticle = mode;
		this.vertexShaderRes = vertexShaderRes;
		this.fragShaderRes = fragShaderRes;
		attribStartAt = 0;
		
		// Names follow the same order as the sizes, so each name lines up with its size at the
		// same index.
		if(mode > 1) {
			this.attribNames = new String[attribNames.length+4];
			this.attribNames[0] = "a_Vertex";
			this.attribNames[1] = "a_TexCoordinate";
			attribStartAt = 2;
		} else {
			this.attribNames = new String[attribNames.length+2];
		}
		
		this.attribNames[attribStartAt++] = "a_WaitTime"; 
		this.attribNames[attribStartAt++] = "a_LifeTime";
		for (int i = 0; i < attribNames.length; i++) {
			this.attribNames[i + attribStartAt] = attribNames[i];
		}
		this.attribSizes = finalSizes;
		attribOffsets = new int[finalSizes.length];
		stride = vertexStride*FLOAT_SIZE_BYTES;
		// Byte offsets are prefix sums of the sizes: for {2,2,1,1,1,1} they are {0,8,16,20,24,28},
		// with a 32-byte stride.
		for (int i = 0; i < attribOffsets.length; i++) {
			int offset = 0;
			for (int j=0; j < i; j++) {
				offset += this.attribSizes[j];
			}
			attribOffsets[i] = offset*FLOAT_SIZE_BYTES;
		}
		
		{
			int uniformCount = uniformNames != null ? uniformNames.length : 0;
			int baseCount = 0;
			// u_DieTime is listed only when dieTime is nonzero, which moves u_Texture from index 3
			// to index 2; draw repeats this test to find it.
			if(dieTime != 0) {
				uniformCount += 4;
				this.uniformNames = new String[uniformCount];
				this.uniformNames[0] = "u_Time";
				this.uniformNames[1] = "u_MVPMatrix";
				this.uniformNames[2] = "u_DieTime";
				this.uniformNames[3] = "u_Texture";
				baseCount = 4;
			} else {
				uniformCount += 3;
				this.uniformNames = new String[uniformCount];
				this.uniformNames[0] = "u_Time";
				this.uniformNames[1] = "u_MVPMatrix";
				this.uniformNames[2] = "u_Texture";
				baseCount = 3;
			}
			if(uniformNames != null) {
				for(int i=0; i<uniformNames.length; i++) {
					this.uniformNames[baseCount+i] = uniformNames[i];
				}
			}
		}
		attribLocations = new int[this.attribNames.length];
		uniformLocations = new int[this.uniformNames.length];
		
		indices = new short[2+partsPerParticle];
		baseCorners = new float[2*partsPerParticle];
		baseUvs = new float[2*partsPerParticle];
		
		vertexData = new float[
		                        this.particleCount*
		                        (this.partsPerParticle)*
		                        (vertexStride)
		                        ];
		
		// Each triangle is has 3 indices including 2
		// of its neighbours. As tailing 2 indices are reused.
		
		indexData = new short[particleCount*indices.length];
		vertexBuffer = ByteBuffer
		.allocateDirect(vertexData.length*FLOAT_SIZE_BYTES)
		.order(ByteOrder.nativeOrder()).asFloatBuffer(); 
		indexBuffer = ByteBuffer
		.allocateDirect(indexData.length*SHORT_SIZE_BYTES)
		.order(ByteOrder.nativeOrder()).asShortBuffer();
		
		// Storage for particle variables
		particleState = new float[partsPerParticle>1 ? vertexStride-4 : vertexStride];
		sizeScale = 1;
		
		// Called from the constructor, so an override runs before the subclass's own field
		// initializers.
		initCorners();
		
		baseEmitRate = emitRate;
		configure(spawnMin, spawnMax, dieTime, emitRate);
		if(partsPerParticle > 1) {
			short cur=0;
			// For mode 4, indices becomes 0,1,2,3,3,4: the repeated 3 and the trailing 4 make
			// degenerate triangles that join each quad's strip to the next.
			for (int i = 0; i < indices.length; i++) {
				indices[i] = cur;
				if(i != indices.length-3) {
					cur ++;
				}
			}
			for (int i = 0; i < particleCount; i++) {
				for (int j = 0; j < indices.length; j++) {
					// Particle i shifts the pattern by 4i, giving 0,1,2,3,3,4,4,5,6,7,7,8 and so
					// on.
					indexData[i*indices.length+j] = (short) (indices[j]+i*(indices.length-2));
				}
			}
			// The last particle's final two entries would point at vertex particleCount*4, one
			// past the end, so they are left out of the draw.
			drawIndexCount = indexData.length-2;
			((Buffer) indexBuffer).clear();
			indexBuffer.put(indexData, 0, indexData.length);
			((Buffer) indexBuffer).flip();
		}
		
	}

	/**
	 * Returns 2, the next free state slot for subclasses. The wait time falls at a random point
	 * inside its slot: with slotSpacing 0.6, slot 3 gives [1.8, 2.4). The lifetime is uniform in
	 * [spawnMin, spawnMax).
	 */
	int initParticle(int vertexIndex)
	{
		particleState[0] = vertexIndex*slotSpacing+(float) (slotSpacing*(Math.random()));
		particleState[1] = spawnMin + (float) ((spawnMax-spawnMin)*(Math.random()));
		return 2;
	}
	
	/**
	 * Writes one vertex of particle vertexIndex at float offset (partsPerParticle*vertexIndex +
	 * cornerIndex)*vertexStride. In quad mode the scaled corner and its UV come first. Returns the
	 * number of floats written.
	 */
	int writeParticle(int cornerIndex, int vertexIndex) {
		int attribBaseCount = 0;
		if(partsPerParticle > 1) {
			vertexData[partsPerParticle*vertexStride*vertexIndex+vertexStride*cornerIndex] = sizeScale*baseCorners[cornerIndex*2];
			vertexData[partsPerParticle*vertexStride*vertexIndex+vertexStride*cornerIndex+1] = sizeScale*baseCorners[cornerIndex*2+1];		
			vertexData[partsPerParticle*vertexStride*vertexIndex+vertexStride*cornerIndex+2] = baseUvs[cornerIndex*2+0];
			vertexData[partsPerParticle*vertexStride*vertexIndex+vertexStride*cornerIndex+3] = baseUvs[cornerIndex*2+1];
			attribBaseCount = 4;
		}
		for (int k = 0; k < particleState.length; k++) {
			vertexData[partsPerParticle*vertexStride*vertexIndex+vertexStride*cornerIndex+k+attribBaseCount] = particleState[k];
		}
		return attribBaseCount + particleState.length;
	}
	
	/**
	 * Only a 4-vertex particle gets a default shape: a 0.2-wide square in strip order (+,+),
	 * (-,+), (+,-), (-,-), with UVs matching the corners.
	 */
	void initCorners() {
		if(baseCorners.length == 8) {
			{
				float size = 0.1f;
				baseCorners[0] = size;
				baseCorners[1] = size;
				baseCorners[2] = -size;
				baseCorners[3] = size;
				baseCorners[4] = size;
				baseCorners[5] = -size;
				baseCorners[6] = -size;
				baseCorners[7] = -size;
			}
			{
				baseUvs[0] = 1f;
				baseUvs[1] = 1f;
				baseUvs[2] = 0;
				baseUvs[3] = 1;
				baseUvs[4] = 1;
				baseUvs[5] = 0;
				baseUvs[6] = 0;
				baseUvs[7] = 0;
			}
		}
	}
	
	/**
	 * Worked example: spawnMin 1, spawnMax 3, dieTime 1, emitRate 10, slotsPerUnit 2 and 100
	 * particles. This gives spawnCenter 3, slotSpacing 0.6 and recycleCount int(4/0.6)+1 = 7.
	 * wrapOffset is then 100*0.6/2 - 7*0.6 = 25.8, so the 50 slots span 30 time units less a
	 * 7-slot recycle window.
	 */
	public void configure(float spawnMin, float spawnMax, float dieTime, int emitRate) {
		this.spawnMin = spawnMin;
		this.spawnMax = spawnMax;
		this.dieTime = dieTime;
		emitCount = emitRate;
		spawnCenter = this.spawnMin+0.5f*(this.spawnMax-this.spawnMin)+this.dieTime;
		slotSpacing = slotsPerUnit*spawnCenter/(float)emitCount;
		recycleCount = (int) ((this.spawnMax+dieTime)/slotSpacing);
		// The extra slot makes the window strictly longer than spawnMax+dieTime.
		recycleCount++;
		wrapOffset = (float)particleCount*slotSpacing/(float)slotsPerUnit-recycleCount*slotSpacing;
		prefill();
	}

	/**
	 * Nothing is drawn while emitCount is 0, for example after setIntensity(0).
	 */
	public void draw(float[] mvpMatrix) {
		if(emitCount == 0) {
			return;
		}
		GLES20.glUseProgram(programId);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
		// Every attribute points into the same interleaved buffer, using the offsets computed in
		// the constructor.
		for (int i = 0; i < this.attribLocations.length; i++) {
			GLES20.glVertexAttribPointer(attribLocations[i], attribSizes[i], GLES20.GL_FLOAT, 
					false, stride, attribOffsets[i]);		
			GLES20.glEnableVertexAttribArray(attribLocations[i]);
		}
		// Uniform slots follow the constructor's order: 0 is time, 1 is the matrix, then u_DieTime
		// when dieTime is nonzero, then u_Texture.
		int texIndex = 2;
		GLES20.glUniform1f(uniformLocations[0], elapsed);
		GLES20.glUniformMatrix4fv(uniformLocations[1], 1, false, mvpMatrix,0);
		if(dieTime != 0) {
			GLES20.glUniform1f(uniformLocations[2], dieTime);
			texIndex++;
		}
		if(this.uniformLocations.length > texIndex) {
			// The sampler reads texture unit 0, the unit that bindTexture activates.
			GLES20.glUniform1i(uniformLocations[texIndex], 0);
		}

		beforeDraw();

		if(partsPerParticle > 1) {
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
			GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, drawIndexCount, GLES20.GL_UNSIGNED_SHORT, 0);
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		} else {
			// Point mode draws one vertex per particle straight from the array, with no index
			// buffer.
			GLES20.glDrawArrays(GLES20.GL_POINTS, 0, particleCount);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		}
	}
	
	/**
	 * Gives every particle a new wait time from its slot, i/slotsPerUnit. Wait times beyond
	 * wrapOffset are pulled back by the recycle window: in the example, slot 49 moves from 29.4–30
	 * to 25.2–25.8.
	 */
	void prefill() {
		int forward = recycleCount;
		float distanceForward = (float)forward*slotSpacing;
		for (int i=0; i<particleCount; i++) {
			int vertexIndex = i/slotsPerUnit;
			initParticle(vertexIndex);
			if(particleState[0] > wrapOffset) {
				particleState[0] -= distanceForward;
			}
			for (int cornerIndex = 0; cornerIndex < partsPerParticle; cornerIndex++) {
				writeParticle(cornerIndex, i);
			}
		}
		drawIndexCount = indexData.length-2;
		// Head and tail both start at the first slot of the recycle window: 50 - 7 = 43 in the
		// example.
		headIndex = particleCount/slotsPerUnit-forward;
		tailIndex = headIndex;
	}
	
	/**
	 * Example: base rate 10 and intensity 0.55 give 5. The change takes effect on the next update,
	 * which reconfigures and restarts elapsed.
	 */
	public void setIntensity(float intensity) {
		emitCount = (int) (baseEmitRate*intensity);
		needsReset = true;
	}
	
	/**
	 * Allocates the GL buffer's full-size storage; glBufferSubData in updateVertices only
	 * overwrites existing storage, so this must come first for a given id.
	 */
	public void uploadVertices(int vertexBufferId) {
		this.vertexBufferId = vertexBufferId;
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vertexBufferId);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.capacity()*FLOAT_SIZE_BYTES, vertexBuffer, GLES20.GL_DYNAMIC_DRAW);
		// Clear buffer from embedded state
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}
	
	/**
	 * Subtracts wrapOffset from the wait time of each vertex in the recycleCount slots starting at
	 * headIndex, then uploads the whole array.
	 */
	void updateVertices() {
		// Modify the vertices positions in time
		int offsetIndex = 0;
		if(partsPerParticle > 1) {
			// In quad mode the wait time sits after the 2 corner and 2 UV floats.
			offsetIndex = 4;
		}
		for (int i = partsPerParticle*headIndex*slotsPerUnit*vertexStride; 
				i < partsPerParticle*(headIndex+recycleCount)*slotsPerUnit*vertexStride; 
				i+=vertexStride) {
			int newi = i;
			// Indices past the end wrap once to the start, so the window must not be longer than
			// the whole pool.
			if(i >= vertexData.length) {
				newi = i-vertexData.length;
			}
			vertexData[newi+offsetIndex] -= wrapOffset;
		}
		((Buffer) vertexBuffer).clear();
		vertexBuffer.put(vertexData, 0, vertexData.length);
		((Buffer) vertexBuffer).flip();
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
		GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, vertexBuffer.capacity()*FLOAT_SIZE_BYTES, vertexBuffer);
		// Clear buffer from embedded state
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

	public void update(float deltaTime) {
		
		elapsed += deltaTime;
		// A pending intensity or ribbon-width change reconfigures, which prefills every particle,
		// and restarts the clock.
		if(needsReset) {
			needsReset = false;
			configure(spawnMin, spawnMax, dieTime, (int)emitCount);
			// Reset and rebuild vertices
			elapsed = 0;
			updateVertices();
		}
		if(emitCount == 0) {
			return;
		}
		// Slots reached so far: with headIndex 43, elapsed 2.0 and slotSpacing 0.6, this is 43+3 =
		// 46.
		int newTailIndex = headIndex+(int) (elapsed/(slotSpacing));
		if(tailIndex < newTailIndex) {
			for (int vi = 0; vi < (newTailIndex-tailIndex)*slotsPerUnit; vi++) {
				// vertexIndex is the slot's offset from headIndex, so the new wait time is
				// measured from the point where elapsed last restarted. activeIndex is the
				// particle's place in the pool, wrapping past particleCount.
				int vertexIndex = ((tailIndex-headIndex)*slotsPerUnit+vi)/slotsPerUnit;
				int activeIndex = tailIndex*slotsPerUnit+vi;
				if(activeIndex >= particleCount) {
					activeIndex -= particleCount;
				}
				initParticle(vertexIndex);
				for (int cornerIndex=0; cornerIndex<partsPerParticle; cornerIndex++) {
					writeParticle(cornerIndex, activeIndex);
				}
			}
			tailIndex = newTailIndex;
		}
		// At wrapOffset the clock is wound back by wrapOffset and the head moves back recycleCount
		// slots, wrapping by the slot count; updateVertices then lowers that window's wait times
		// by the same amount.
		if(elapsed >= wrapOffset) {
			// Wrap and reset
			elapsed -= wrapOffset;
			headIndex -= recycleCount;
			if(headIndex < 0) {
				headIndex += particleCount/slotsPerUnit;
			}
			tailIndex = headIndex;
			updateVertices();
		}
	}
	
	/**
	 * Only used in quad mode; the constructor fills the index data once and it never changes.
	 */
	public void uploadIndices(int indexBufferId) {
		this.indexBufferId = indexBufferId;
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, this.indexBufferId);
		GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity()*SHORT_SIZE_BYTES, indexBuffer, GLES20.GL_DYNAMIC_DRAW);
		// Clear buffer from embedded state
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
	}
	
	/**
	 * Compiles and links only while programId is 0, but looks up locations on every call. It ends
	 * with updateVertices, so the vertex buffer must already exist.
	 */
	public void load() {
		if(programId == 0) {
			String vertexShaderSource = RawTextReader.readRawText(context, vertexShaderRes, true);
			String fragmentShaderSource = RawTextReader.readRawText(context, fragShaderRes, true);
		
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
		updateVertices();
	}
	
	public void setTexture(int textureHandle) {
		this.textureId = textureHandle;
	}
	
	public void bindTexture() {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
	}
	
	/**
	 * Hook that draw calls after the uniforms are set and before the draw call; empty here.
	 */
	void beforeDraw() {
		
	}
}
