package com.quarira.transkey.b;

import com.quarira.transkey.RecycleUtils;

/**
 * Computes the SHA1 message digest of a message, in context of a HMAC computation.
 */
public class Sha1 {

	/**
	 * Initial values copied into the hash state before each digest.
	 */
    private int[] initialState = {
    	0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0
    };

    /**
     * The hash state.
     */
    private int hashState[] = new int[5];

    /**
     * Buffer used to store the 80 words.
     */
    private int words[] = new int[80];
	
    /**
     * Generates the 80 words from the block words.
     */
    private void processBlock() { 

		// generate the 80 words for this block
        for(int t=16; t<=79; t++) {
               
			words[t] = rotateLeft( ((words[t-3]) ^ (words[t-8]) 
                                    ^ (words[t-14]) ^ (words[t-16])), 1);             
        }    
        
        int[] tempState = new int[5];
        
        for (int i = 0; i < tempState.length; i++) {
        	tempState[i] = hashState[i];
        }
        
		// run the actual algorithm
        for(int i=0; i<=19; i++) { 

        	// execute statement 1
        	int val = 
			(rotateLeft(tempState[0], 5)) + choose(tempState[1], tempState[2], tempState[3]) + tempState[4] + words[i] + 0x5A827999;
		
			tempState[4] = tempState[3];
			tempState[3] = tempState[2];
       		tempState[2] = rotateLeft(tempState[1], 30);
       		tempState[1] = tempState[0];	
       		tempState[0] = val;
        }
            
        for(int i=20; i<=39; i++) { 
			// execute statement 2
			int val =     		        
			(rotateLeft(tempState[0], 5)) + parity(tempState[1], tempState[2], tempState[3]) + tempState[4] + words[i] + 0x6ED9EBA1;
		
			tempState[4] = tempState[3];
			tempState[3] = tempState[2];
       		tempState[2] = rotateLeft(tempState[1], 30);
       		tempState[1] = tempState[0];	
       		tempState[0] = val;	
        };
            
        for(int i=40; i<=59; i++) { 
			// execute statement 3
			int val = 
			(rotateLeft(tempState[0], 5)) + majority(tempState[1], tempState[2], tempState[3]) + tempState[4] + words[i] - 0x70E44324;
		
			tempState[4] = tempState[3];
			tempState[3] = tempState[2];
       		tempState[2] = rotateLeft(tempState[1], 30);
       		tempState[1] = tempState[0];	
       		tempState[0] = val;	
        };
            
        for(int i=60; i<=79; i++) { 
			// execute statement 4
			int val = 
			(rotateLeft(tempState[0], 5)) + parity(tempState[1], tempState[2], tempState[3]) + tempState[4] + words[i] - 0x359D3E2A;
		
			tempState[4] = tempState[3];
			tempState[3] = tempState[2];
       		tempState[2] = rotateLeft(tempState[1], 30);
       		tempState[1] = tempState[0];	
       		tempState[0] = val;	
        };

		// update the state with the products of the 80 steps
        for(int k=0; k<tempState.length; k++) {
        	hashState[k] += tempState[k];
		}

		// clear the words for next run
        for(int i=0; i<words.length; i++) {
        	words[i] = 0; 
        }
    }
    
    /**
     * Pads the message
     * @param msg Message to be padded.
     */
    private byte[] pad(byte[] msg) {

    	int padLength = 0;
        
        if((msg.length % 64) < 56) {
        	padLength = 55 - (msg.length % 64);
			} else if((msg.length % 64) == 56) {
				padLength = 63;
			} else {
				padLength = 63 - (msg.length % 64) + 56; 
			};

        byte[] buffer = new byte[msg.length + 1 + padLength + 8];

        System.arraycopy(msg, 0, buffer, 0, msg.length);		// first, copy the original message

        buffer[msg.length] = (byte)0x80;                        // then put the one's bit 
                                
        int bufferPos = msg.length + 1;
		for(int i=0; i<padLength; i++)
                {
        	buffer[bufferPos++] = 0;                        // finally pad with 0's
		}
		
        long lengthBits = msg.length * 8L;                      // then the 64 bits of length
        buffer[bufferPos++] = (byte)(lengthBits >> 56);
        buffer[bufferPos++] = (byte)((lengthBits >> 48) & 0xFF);
        buffer[bufferPos++] = (byte)((lengthBits >> 40) & 0xFF);
		buffer[bufferPos++] = (byte)((lengthBits >> 32) & 0xFF);
        buffer[bufferPos++] = (byte)((lengthBits >> 24) & 0xFF);
        buffer[bufferPos++] = (byte)((lengthBits >> 16) & 0xFF);
        buffer[bufferPos++] = (byte)((lengthBits >> 8) & 0xFF);
        buffer[bufferPos++] = (byte)(lengthBits & 0xFF);
        
        return buffer;
    }

    /**
     * Writes an int into the buffer in big-endian order.
     */
    private void writeInt(int i, byte[] buf, int offs) {
        buf[offs  ] = (byte)(i >>> 24);
        buf[offs+1] = (byte)(i >>> 16);
        buf[offs+2] = (byte)(i >>>  8);
        buf[offs+3] = (byte)(i);
    }
    
	/**
	 * Returns a string of hexadecimal digits from a byte array. Each byte is converted to 2 hex symbols; zero(es) included.
	 * @param ba The byte array
	 * @return String with hexadecimal digits
	 */
	private static String bytesToHex(byte[] ba) {
		String s = "";
		for(int i=0; i<ba.length; i++) {
			s += byteToHex(ba[i]);
		}
		return s;
	}
	
	private int process(byte[] msg) {
            
        System.arraycopy(initialState, 0, hashState, 0, initialState.length);

		// PAD the message
		byte[] paddedMsg = pad(msg);
		
        int blocks = paddedMsg.length / 64;                     // calculate number of blocks
            
		for(int i=0; i<blocks; i++) {                           // process each block

			for(int t=0; t<16; t++) {
				words[t] = readInt(paddedMsg, i*64 + t*4);
			}
			
			processBlock();
		}
    
        return 20;
    }

	/**
	 * Reads an int from a byte array. Bytes are taken in big-endian order.
	 * @return Returns the int value
	 */
	private int readInt(byte[] byteArray, int offset) {
		return ((((int) byteArray[offset])   & 0xFF) << 24 )
		| ( ( ((int) byteArray[offset+1]) & 0xFF ) << 16 )
		| ( ( ((int) byteArray[offset+2]) & 0xFF ) << 8 )
		| ( ( ((int) byteArray[offset+3]) & 0xFF ) );
	}
	
   
	/**
	 * Returns a byte as a string of 2 hexadecimal digits
	 * @param b The byte to be converted
	 * @return String with hexadecimal digits
	 */
	private static String byteToHex(byte b) {

		// array of hexadecimal symbols
		final char hexArray[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

		char array[] = new char[2];                     // the characters array

		// work with each half of the byte as a byte as an index in the hex array
		array[0] = hexArray[b >>> 4 & 0x0f];
		array[1] = hexArray[b & 0x0f];

		return new String(array);
	}

    /**
     * Computes the parity function for three words: <code>x ^ y ^ z</code>.
     * @param x Word one
     * @param y Word two
     * @param z Word three
     *
     * @return Returns the result
     */
    private synchronized int parity(int x, int y, int z) {
            return (x ^ y ^ z);
    }
    
    /**
     * Returns if in the three words, at least two bits are set; result af <code>x & y | x & z | y & z </code>.
     * @param x Word one
     * @param y Word two
     * @param z Word three
     *
     * @return Returns the result
     */
    private synchronized int majority(int x, int y, int z) {
            return (x & y) | (x & z) | (y & z); 
    }

    /**
     * Rotates left.
     * @param i The word to be rotated
     * @param n The amount of positions
     *
     * @return Returns the result
     */
    private synchronized int rotateLeft(int i, int n) {
            return (i >>> (32 - n)) | (i << n);
    }

    /**
     * The choosing function: <code>(x & y) | (~x & z)</code>.
     * @param x Word one
     * @param y Word two
     * @param z Word three
     *
     * @return Returns the result
     */
    private synchronized int choose(int x, int y, int z) {
	return (y & x) | ((~x) & z);
    }    

	/**
	 * Computes the digest of a binary data using the SHA1 algorithm. The returned digest is also a binary data.
	 * @param msg The message
	 * @return The message digest
	 */
	public byte[] digest(byte[] msg) {
		process(msg);
		byte[] digest = new byte[20];
		for (int i = 0; i < hashState.length; i++) {
			writeInt(hashState[i], digest, i*4);
		}
		return digest;
	}

	/**
	 * Computes the digest of a binary data using the SHA1 algorithm. The returned digest is a hexadecimal digits string.
	 * @param msg The message
	 * @return The message digest
	 */
	public String digestHex(byte[] msg) {
		return bytesToHex(digest(msg));
	}

    public static void main(String args[]) {
    	String str = RecycleUtils.unscramble("");
    	
    	System.out.println(str);
		Sha1 sha = new Sha1();
		String h = sha.digestHex(str.getBytes());
		System.out.println(h);
    }
    
    
}
