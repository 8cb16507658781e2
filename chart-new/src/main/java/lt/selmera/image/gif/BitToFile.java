/*
 * Packs variable-width codes, least significant bit first, into a 256-byte buffer and writes them
 * out as GIF data sub-blocks, each a length byte followed by up to 255 data bytes. WriteBits is
 * called once per code, and Flush once at the end to write the partly filled last block.
 */
package lt.selmera.image.gif;

import java.io.IOException;
import java.io.OutputStream;

public class BitToFile {

	private OutputStream out;
	public static int tally;

	byte[] buffer;
	int bytePos;
	/**
	 * bitPos counts the free bits left in buffer[bytePos]; 8 means the byte is still empty.
	 */
	int bitPos;

	public BitToFile(OutputStream stream){
		this.out = stream;
		buffer = new byte[256];
		bytePos = 0;
		bitPos = 8;
	}

	public void Flush() throws IOException{
		// A partly filled byte counts as one more byte; an empty buffer writes nothing.
		int bytesRemaining = bytePos + ((bitPos == 8) ? 0 : 1);
		if (bytesRemaining > 0) {
			out.write(bytesRemaining);
			out.write(buffer, 0, bytesRemaining);
			buffer[0] = 0;
			bytePos = 0;
			bitPos = 8;
		}
	}

	public void WriteBits(int bits, int numbits) throws IOException{
		int numBytes = 255;
		do {
			// emit a full data sub-block once the buffer is filled
			if ((bytePos == (numBytes - 1)) && bitPos == 0 || bytePos > (numBytes - 1)){
				out.write(numBytes);
				out.write(buffer, 0, numBytes);
				buffer[0] = 0;
				bytePos = 0;
				bitPos = 8;
			}
			if (numbits<=bitPos) {
				buffer[bytePos] |= (bits&((1<<numbits)-1))<<(8-bitPos);
				bitPos -= numbits;
				numbits = 0;
			}else {
				// A code wider than the free bits is split: its low bitPos bits finish this byte
				// and the rest carry on in the next one. A 9-bit code written into an empty byte
				// leaves 1 bit for the next byte; with bitPos 0 nothing is written and the loop
				// just moves on.
				buffer[bytePos] |= (bits&((1<<bitPos)-1))<<(8-bitPos);
				bits >>= bitPos;
				numbits -= bitPos;
				buffer[++bytePos] = 0;
				bitPos = 8;
			}
		}while (numbits!=0);
	}

}
