/*
 * String table for LZW encoding. Each code names a string as a prefix code plus one appended byte,
 * held in strNxt and strChr, and strHsh is an open-addressed hash from (prefix, byte) to code.
 * initialize clears the hash and adds the single-byte root codes. After that, add assigns codes in
 * order and find looks a string up, returning -1 when it is absent.
 */
package lt.selmera.image.gif;

class LZWStringTable {

    private static final int MAX_CODES = 4096;
    private static final short HASH_SIZE = 9973;
    private static final short HASH_STEP = 2039;

    private static final int MAX_CODE_BITS = 12;
    private static final int MIN_CODE_BITS = 2;

    private static final short NO_CODE = -1;
    private static final short NO_PREFIX = -1;

    byte strChr[] = new byte[MAX_CODES];
    short strNxt[] = new short[MAX_CODES];
    short strHsh[] = new short[HASH_SIZE];
    short numStrings;

    /**
     * Returns the new code, or 0xFFFF once all 4096 codes are used, leaving the table unchanged.
     */
    public int add(short prefix, byte character) {
        // table is full
        if (numStrings >= MAX_CODES)
            return (0xFFFF);
        int index = hash(prefix, character);
        // probe with a fixed step until a free slot is found
        while (strHsh[index] != NO_CODE)
            index = (index + HASH_STEP) % HASH_SIZE;
        // The hash slot stores the code, and the code indexes strChr and strNxt, so numStrings
        // doubles as the next free code.
        strHsh[index] = numStrings;
        strChr[numStrings] = character;
        strNxt[numStrings] = prefix != NO_PREFIX ? prefix : NO_PREFIX;
        return numStrings++;
    }

    public short find(short prefix, byte character) {
        // Single-byte strings are not looked up: their code is the unsigned byte value, which
        // matches the order in which initialize adds the roots.
        if (prefix == NO_PREFIX)
            return (short) (character & 0xFF);
        int index = hash(prefix, character);
        short nextPrefix;
        while ((nextPrefix = strHsh[index]) != NO_CODE) {
            if (strNxt[nextPrefix] == prefix && strChr[nextPrefix] == character)
                return nextPrefix;
            else
                index = (index + HASH_STEP) % HASH_SIZE;
        }
        nextPrefix = -1;
        return (nextPrefix);
    }

    public void initialize(int minCodeBits) {
        int maxRootCode;
        numStrings = 0;
        for (int index = 0; index < HASH_SIZE; ++index)
            strHsh[index] = NO_CODE;
        // Two codes are added beyond the 2^minCodeBits single-byte roots; with minCodeBits 8 this
        // creates codes 0 to 257.
        maxRootCode = (1 << minCodeBits) + 2;
        int rootCode = 0;
        while (rootCode < maxRootCode)
            add(NO_PREFIX, (byte) rootCode++);
    }

    public static int hash(short prefix, byte character) {
        // The byte is shifted into the high half, XORed with prefix, masked to 16 unsigned bits,
        // then reduced. Prefix 5 with byte 1 gives 261, while byte 0x80 gives -32768 XOR 5, masked
        // to 32773, then 2854.
        return (((short) (((short) character) << 8) ^ prefix) & 0xFFFF) % HASH_SIZE;
    }
}
