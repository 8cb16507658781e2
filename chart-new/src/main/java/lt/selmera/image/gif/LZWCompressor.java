package lt.selmera.image.gif;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Compresses pixel indices with GIF variable-width LZW and writes them through BitToFile. prefix
 * holds the code of the string matched so far, and each byte extends it while the table already
 * has the longer string. On a miss, prefix's code is written, the new string is added, and the
 * byte alone starts the next string.
 */
public class LZWCompressor {

	public static void LZWCompress(OutputStream output, int codeSize,
			byte[] colorIndices) throws IOException {
		short prefix = -1;
		short index;
		int code;
		BitToFile bfile = new BitToFile(output);
		LZWStringTable lzwStringTable = new LZWStringTable();
		int ClearCode = 1 << codeSize;
		int EoiCode = ClearCode + 1;
		int codeLength = codeSize + 1;
		// With codeSize 8, the clear code is 256, the end code 257, and codes start 9 bits wide
		// with a limit of 511.
		int codeLimit = (1 << codeLength) - 1;

		lzwStringTable.initialize(codeSize);
		bfile.WriteBits(ClearCode, codeLength);
		for (int colorIndice : colorIndices) {
			byte k_b = (byte) colorIndice;
			index = lzwStringTable.find(prefix, k_b);
			if (index != -1) {
				prefix = index;
			}else{
				bfile.WriteBits(prefix,codeLength);
				// Once add's result passes the current limit, codes get one bit wider; for
				// example, 512 moves 9-bit codes to 10 bits.
				if (lzwStringTable.add(prefix, k_b) > codeLimit) {
					codeLength++;
					// codes are limited to 12 bits: reset the table with a clear code
					if (codeLength > 12) {
						code = 12;
						bfile.WriteBits(ClearCode, code);
						lzwStringTable.initialize(codeSize);
						codeLength = codeSize + 1;
					}
					codeLimit = (1 << codeLength) - 1;
				}
				// Masking turns the signed byte back into its root code in 0..255.
				prefix = (short) (k_b & 0xFF);
			}
		}
		// The pending string's code is written before the end code, and Flush then sends the last
		// partial block.
		if (prefix != -1) {
			bfile.WriteBits(prefix, codeLength);
		}
		bfile.WriteBits(EoiCode, codeLength);
		bfile.Flush();
	}

}
