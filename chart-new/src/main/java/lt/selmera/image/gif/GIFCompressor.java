/*
 * Writes pixel indices as a GIF code stream without compression. Each pixel becomes one literal
 * code of initCodeSize+1 bits, placed between a leading clear code and a closing end code, and
 * clear codes repeated along the way keep the code width fixed.
 */
package lt.selmera.image.gif;

import java.io.IOException;
import java.io.OutputStream;

public class GIFCompressor {

	public static void GIFCompress(OutputStream os, int initCodeSize, byte[] px) throws IOException{
		int px_d,code;
		int currentCodeSize = initCodeSize + 1;
		BitToFile bf = new BitToFile(os);
		code = -1;
		int cc = 1 << initCodeSize;
		int eoi = cc + 1;
		int emptySlot = eoi + 1;
		bf.WriteBits(cc,currentCodeSize);
		for(int i=0; i < px.length; i++){
			px_d = 255 & px[i];
			code = px_d;
			bf.WriteBits(code, currentCodeSize);
			code = -1;
			emptySlot--;
			// send a clear code before the decoder's table would grow
			if(emptySlot == initCodeSize - 1){
				bf.WriteBits(cc,currentCodeSize);
				currentCodeSize = initCodeSize + 1;
				emptySlot = eoi + 1;
			}
		}
		if (code != -1) {
			bf.WriteBits(code, currentCodeSize);
		}
		bf.WriteBits(eoi, currentCodeSize);
		bf.Flush();
	}

}
