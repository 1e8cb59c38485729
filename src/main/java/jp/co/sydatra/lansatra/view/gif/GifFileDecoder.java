/*
 * Decodes an animated GIF from a file frame by frame. readHeader must run first: it opens the
 * file, reads the screen size and global colour table, records where the blocks begin and prepares
 * the canvas. Each nextFrame call walks blocks until an image. Extensions update the per-frame
 * control state and the loop count, and images are LZW-decoded into framePixels and drawn onto
 * mainPixels or savedPixels, which is returned. At the trailer the file is reopened and skipped to
 * dataOffset for another pass, until loopCount passes are done; close releases the stream.
 */
package jp.co.sydatra.lansatra.view.gif;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import util.FileUtils2;

/**
 * Decodes the frames of a GIF file one at a time, restarting from the file for each loop.
 */
public class GifFileDecoder {
    /**
     * Size of the LZW string tables. The code-size growth in decodeLzw stops adding entries at
     * index 4096.
     */
    private static final int MAX_STACK_SIZE = 4096;
    private int[] activeColorTable;
    private final byte[] blockBuffer = new byte[256 + 1];
    /**
     * Byte position just after the header and global colour table, where each new pass through the
     * file restarts.
     */
    private long dataOffset;
    private int delay;
    private int disposalMethod;
    /**
     * Both exceptions are created once and rethrown, so their stack traces show construction
     * rather than the failing read.
     */
    private final IOException eofException = new IOException("Unexpected end of file");
    private final File file;
    private int frameCount;
    private int frameHeight;
    /**
     * Number of completed passes through the file, compared against loopCount.
     */
    private int frameIndex;
    private int[] framePixels;
    private int frameWidth;
    private int frameLeft;
    private int frameTop;
    private final IOException formatException = new IOException("Incorrect file format");
    private final int[] globalColorTable = new int[256];
    private boolean hasGlobalColorTable;
    private boolean hasMoreFrames;
    private boolean hasTransparency;
    private int height;
    private InputStream inputStream;
    private boolean interlaced;
    private final int[] lengthTable = new int[MAX_STACK_SIZE + 1];
    private final int[] localColorTable = new int[256];
    /**
     * Number of passes to play, where 0 means repeat without end. readHeader sets 1, and a
     * NETSCAPE2.0 extension can overwrite it.
     */
    private int loopCount;
    private int transparentIndex;
    private int width;
    /**
     * The canvas, width*height packed colours, where 0 means nothing drawn. It is cleared at the
     * start of every pass.
     */
    private int[] mainPixels;
    /**
     * Copy of the canvas used for disposal 2 and 3, so mainPixels keeps the state from before the
     * frame.
     */
    private int[] savedPixels;
    private final byte[] colorTableBytes = new byte[768];
    private final int[] prefixTable = new int[MAX_STACK_SIZE + 1];
    /**
     * Every entry is set to 1 by readHeader and copied into lengthTable for the root codes on each
     * frame.
     */
    private final int[] initLengthTable = new int[MAX_STACK_SIZE + 1];
    private boolean dataTerminated;

    GifFileDecoder(File file) {
        this.file = file;
    }

    /**
     * Decodes the LZW image data into framePixels. Each table entry stores the output
     * position of its string and the string's length.
     */
    private void decodeLzw() throws IOException {
        // framePixels is kept between frames and only grown, so it may be longer than pixelCount;
        // the bounds checks below test against its full length.
        int pixelCount = this.frameWidth * this.frameHeight;
        this.dataTerminated = false;
        int[] pixels = this.framePixels;
        if (pixels == null || pixels.length < pixelCount) {
            this.framePixels = new int[pixelCount];
        }
        int[] prefix = this.prefixTable;
        int[] length = this.lengthTable;
        int[] output = this.framePixels;
        int[] colorTable = this.activeColorTable;
        int dataSize = readByte();
        // The minimum code size byte. Values above 8 would need more than 256 root codes and are
        // rejected.
        if (dataSize > 8) {
            throw this.formatException;
        }
        // For example, dataSize 2 gives clearCode 4, endCode 5, a starting code size of 3 bits and
        // a mask of 7.
        int clearCode = 1 << dataSize;
        int endCode = clearCode + 1;
        int initialCodeSize = dataSize + 1;
        int initialCodeMask = (1 << initialCodeSize) - 1;
        System.arraycopy(this.initLengthTable, 0, length, 0, clearCode);
        int available = endCode;
        int codeMask = initialCodeMask;
        int outPos = 0;
        int bits = 0;
        int blockRemaining = 0;
        int datum = 0;
        int blockIndex = 0;
        int prevStart = 0;
        int prevCode = 0;
        int codeSize = initialCodeSize;
        outer:
        while (outPos < pixelCount) {
            while (true) {
                fill:
                {
                    // Bytes from the sub-blocks are shifted in above the bits already held, so
                    // codes are taken least significant bit first.
                    if (bits < codeSize) {
                        if (blockRemaining == 0) {
                            blockRemaining = readBlock();
                            // A zero-length block is the data terminator. dataTerminated tells
                            // readImageDescriptor that it has already been consumed.
                            if (blockRemaining == 0) {
                                this.dataTerminated = true;
                                break outer;
                            }
                            blockIndex = 0;
                        }
                        datum |= (this.blockBuffer[blockIndex] & 255) << bits;
                        bits += 8;
                        blockIndex++;
                        blockRemaining--;
                        continue;
                    }
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                boolean inTable = code < available;
                // After the swaps below, mark holds the start of the current string
                int mark;
                // The code is not yet defined, so its string is the previous string plus that
                // string's first pixel, written at outPos.
                if (!inTable) {
                    int pos;
                    if (prevCode > clearCode) {
                        int start = prefix[prevCode];
                        int count = length[prevCode];
                        // A copy that would run past framePixels means corrupt data and aborts the
                        // frame.
                        if (outPos + count >= output.length || start + count > output.length) {
                            throw this.formatException;
                        }
                        pos = outPos;
                        for (int k = 0; k < count; k++) {
                            output[pos] = output[start + k];
                            pos++;
                        }
                    } else {
                        if (outPos + 1 >= output.length || prevCode >= colorTable.length) {
                            throw this.formatException;
                        }
                        pos = outPos + 1;
                        output[outPos] = colorTable[prevCode];
                    }
                    mark = pos + 1;
                    // The appended pixel is the first pixel of the previous string, which was just
                    // written at outPos.
                    output[pos] = output[outPos];
                } else {
                    // A known code: the new entry starts at the previous string and takes its last
                    // pixel from this string, which will be written at mark.
                    mark = outPos;
                    outPos = prevStart;
                }
                // Table entries point into pixels already in framePixels instead of holding their
                // own strings, with a length one longer than the previous string.
                if (available < 4096) {
                    prefix[available] = outPos;
                    length[available] = length[prevCode] + 1;
                }
                // The code width grows when the table fills its mask. In the example above,
                // available reaching 8 makes codes 4 bits with mask 15, and reaching 16 makes mask
                // 31, up to 12 bits.
                if (++available > codeMask && available < 4096) {
                    codeSize++;
                    codeMask |= available;
                }
                int swap;
                if (inTable) {
                    if (code != clearCode) {
                        // End of information leaves the loop through the break after this block;
                        // any pixels not written are zero-filled below.
                        if (code == endCode) {
                            outPos = mark;
                            break;
                        }
                        // A multi-pixel string is copied from its earlier place in the output to
                        // mark.
                        if (code > clearCode) {
                            int start = prefix[code];
                            int count = length[code];
                            if (mark + count > output.length || start + count > output.length) {
                                throw this.formatException;
                            }
                            outPos = mark;
                            for (int k = 0; k < count; k++) {
                                output[outPos] = output[start + k];
                                outPos++;
                            }
                        } else {
                            if (mark >= output.length) {
                                throw this.formatException;
                            }
                            output[mark] = colorTable[code];
                            outPos = mark + 1;
                        }
                    } else {
                        // A clear code resets the table size and code width. The swap restores
                        // outPos to the end of the pixels written so far.
                        available = endCode;
                        codeSize = initialCodeSize;
                        codeMask = initialCodeMask;
                        swap = mark;
                        mark = outPos;
                        outPos = swap;
                    }
                } else {
                    swap = mark;
                    mark = outPos;
                    outPos = swap;
                }
                // The start and code of this string are kept for building the next table entry.
                prevStart = mark;
                prevCode = code;
                continue outer;
            }
            break;
        }
        // Pixels left undecoded because of a terminator or end code become 0, which the
        // compositing steps skip.
        while (outPos < pixelCount) {
            output[outPos] = 0;
            outPos++;
        }
    }

    private int[] composeFrame() {
        int[] pixels;
        // Disposal 0 draws straight onto the canvas. Disposal 2 or 3 draws onto a copy, so the
        // returned image has the frame while mainPixels keeps the earlier state.
        if (this.disposalMethod == 0) {
            pixels = this.mainPixels;
        } else {
            if (this.savedPixels == null) {
                this.savedPixels = new int[this.width * this.height];
            }
            pixels = this.savedPixels;
            int[] source = this.mainPixels;
            System.arraycopy(source, 0, pixels, 0, source.length);
        }
        // Index-for-index compositing only works when the frame covers the whole canvas without
        // interlacing. Every other case goes through row mapping and clipping.
        if (this.interlaced || this.disposalMethod == 2 || this.frameLeft != 0 || this.frameTop != 0 || this.frameWidth != this.width || this.frameHeight != this.height) {
            copyInterlacedRows(pixels);
        } else {
            compositeFrame(pixels);
        }
        return pixels;
    }

    private void compositeFrame(int[] dest) {
        int[] source = this.framePixels;
        // Pixels equal to 0, meaning transparent or never decoded, leave the destination pixel as
        // it was.
        for (int i = 0; i < dest.length; i++) {
            int color = source[i];
            if (color != 0) {
                dest[i] = color;
            }
        }
    }

    private void copyInterlacedRows(int[] dest) {
        int[] source = this.framePixels;
        int step = 8;
        int pass = 1;
        int row = 0;
        int line = 0;
        while (row < this.frameHeight) {
            int nextLine;
            if (this.interlaced) {
                if (line >= this.frameHeight) {
                    pass++;
                    if (pass != 2) {
                        if (pass != 3) {
                            if (pass == 4) {
                                line = 1;
                                step = 2;
                            }
                        } else {
                            step = 4;
                            line = 2;
                        }
                    } else {
                        line = 4;
                    }
                }
                nextLine = line + step;
            } else {
                nextLine = line;
                line = row;
            }
            int destRow = line + this.frameTop;
            // Rows and columns outside the logical screen are clipped, since the frame offsets are
            // not checked against the canvas size.
            if (destRow < this.height && this.frameLeft < this.width) {
                int rowStart = this.width * destRow;
                int destIndex = this.frameLeft + rowStart;
                int destEnd = destIndex + Math.min(this.frameWidth, this.width - this.frameLeft);
                int rowEnd = rowStart + this.width;
                if (rowEnd < destEnd) {
                    destEnd = rowEnd;
                }
                for (int sourceIndex = row * this.frameWidth; destIndex < destEnd; sourceIndex++) {
                    int color = source[sourceIndex];
                    if (color != 0) {
                        dest[destIndex] = color;
                    }
                    // Disposal 2 clears the frame's rectangle in the canvas, so the next frame
                    // starts from empty pixels there.
                    if (this.disposalMethod == 2) {
                        this.mainPixels[destIndex] = 0;
                    }
                    destIndex++;
                }
            }
            row++;
            line = nextLine;
        }
    }

    /**
     * Reads a color table; each entry is packed opaque with its first byte in the lowest bits.
     */
    private void readColorTable(int[] table, int count) throws IOException {
        int byteCount = count * 3;
        // A read returning fewer bytes than the table needs is reported as a format error.
        if (this.inputStream.read(this.colorTableBytes, 0, byteCount) < byteCount) {
            throw this.formatException;
        }
        int offset = 0;
        for (int i = 0; i < count; i++) {
            byte[] bytes = this.colorTableBytes;
            int first = bytes[offset] & 255;
            int second = bytes[offset + 1] & 255;
            int third = bytes[offset + 2] & 255;
            offset += 3;
            // The top byte is always set, so no decoded colour equals 0. Only the temporarily
            // cleared transparent entry produces 0.
            table[i] = -16777216 | (third << 16) | (second << 8) | first;
        }
    }

    private int readByte() throws IOException {
        int read = this.inputStream.read();
        if (read != -1) {
            return read;
        }
        throw this.eofException;
    }

    private int readBlock() throws IOException {
        // Reads a length byte followed by exactly that many bytes into blockBuffer, looping over
        // partial reads, and returns the length. A length of 0 marks the end of a run of
        // sub-blocks.
        int blockSize = this.inputStream.read();
        if (blockSize == -1) {
            throw this.eofException;
        }
        int offset = 0;
        while (offset < blockSize) {
            int count = this.inputStream.read(this.blockBuffer, offset, blockSize - offset);
            if (count == -1) {
                throw this.eofException;
            }
            offset += count;
        }
        return blockSize;
    }

    private void readExtension() throws IOException {
        int label = readByte();
        // Graphic control (249) and NETSCAPE2.0 application extensions are parsed. Labels 1 and
        // 254, other applications and unknown labels have their sub-blocks skipped.
        if (label != 1) {
            if (label == 249) {
                readGraphicControl();
                return;
            } else if (label != 254) {
                if (label == 255) {
                    readBlock();
                    StringBuilder sb = new StringBuilder("");
                    // The 11-byte application identifier is compared as characters. A shorter
                    // first block leaves stale bytes in blockBuffer, which just fail the match.
                    for (int i = 0; i < 11; i++) {
                        sb.append((char) this.blockBuffer[i]);
                    }
                    if (sb.toString().equals("NETSCAPE2.0")) {
                        readNetscapeLoop();
                        return;
                    }
                }
            }
        }
        skipBlocks();
    }

    private void readGraphicControl() throws IOException {
        // Skips the block size byte. The packed byte holds the disposal method in bits 2 to 4 and
        // the transparency flag in bit 0.
        readByte();
        int packed = readByte();
        int disposal = (packed & 28) >> 2;
        this.disposalMethod = disposal;
        // Disposal values other than 2 and 3 are all treated as 0, drawing onto the canvas.
        if (disposal != 2 && disposal != 3) {
            this.disposalMethod = 0;
        }
        this.hasTransparency = (packed & 1) != 0;
        // The delay is stored in hundredths of a second and converted to milliseconds. Anything
        // under 20 ms, such as a stored 1 giving 10 ms, becomes 100 ms.
        int delayValue = readShort() * 10;
        this.delay = delayValue;
        if (delayValue < 20) {
            this.delay = 100;
        }
        // These values stay in effect for following frames until resetFrameState runs at the start
        // of the next pass.
        this.transparentIndex = readByte();
        readByte();
    }

    private int[] readImageDescriptor() throws IOException {
        this.frameLeft = readShort();
        this.frameTop = readShort();
        this.frameWidth = readShort();
        this.frameHeight = readShort();
        // The product is checked in long arithmetic so that the frameWidth * frameHeight
        // allocation in decodeLzw cannot overflow.
        if ((long) this.frameWidth * this.frameHeight > Integer.MAX_VALUE) {
            throw this.formatException;
        }
        int packed = readByte();
        boolean hasLocalTable = (packed & 128) != 0;
        // The table holds 2 << n entries for the low three bits n, for example n 7 gives 256
        // entries.
        int tableSize = 2 << (packed & 7);
        this.interlaced = (packed & 64) != 0;
        if (hasLocalTable) {
            readColorTable(this.localColorTable, tableSize);
            this.activeColorTable = this.localColorTable;
        } else if (this.hasGlobalColorTable) {
            this.activeColorTable = this.globalColorTable;
        } else {
            throw this.formatException;
        }
        if (this.hasTransparency) {
            // The transparent entry is set to 0 during decoding so those pixels are skipped in
            // compositing. It is restored afterwards because the same table serves later frames.
            int[] table = this.activeColorTable;
            int index = this.transparentIndex;
            int savedColor = table[index];
            table[index] = 0;
            decodeLzw();
            this.activeColorTable[this.transparentIndex] = savedColor;
        } else {
            decodeLzw();
        }
        // If decoding stopped at an end code, the remaining sub-blocks and their terminator are
        // consumed here so the next block read starts aligned.
        if (!this.dataTerminated) {
            skipBlocks();
        }
        int[] frame = composeFrame();
        this.frameCount++;
        return frame;
    }

    private void readNetscapeLoop() throws IOException {
        while (readBlock() > 0) {
            byte[] bytes = this.blockBuffer;
            // Sub-block id 1 carries a little-endian 16-bit loop count.
            if (bytes[0] == 1) {
                this.loopCount = ((bytes[2] & 255) << 8) | (bytes[1] & 255);
            }
        }
    }

    private int readShort() throws IOException {
        // Reads two bytes, low byte first, failing on end of file at either byte.
        int low = this.inputStream.read();
        if (low != -1) {
            int high = this.inputStream.read();
            if (high != -1) {
                return low | (high << 8);
            }
            throw this.eofException;
        }
        throw this.eofException;
    }

    private void openStream() throws IOException {
        InputStream inputStream = this.inputStream;
        if (inputStream != null) {
            inputStream.close();
        }
        // Closes any earlier stream first, since this runs again at every pass restart.
        this.inputStream = new BufferedInputStream(new FileInputStream(this.file), 32768);
    }

    private void resetFrameState() {
        this.disposalMethod = 0;
        this.hasTransparency = false;
        this.delay = 100;
        this.transparentIndex = 0;
    }

    private void resetDecoder() {
        this.hasMoreFrames = true;
        this.frameCount = 0;
        resetFrameState();
        // The canvas is cleared so the first frame of each pass draws onto empty pixels.
        Arrays.fill(this.mainPixels, 0);
    }

    private void skipBlocks() throws IOException {
        while (readBlock() > 0) {
        }
    }

    int getDelay() {
        return this.delay;
    }

    public int getHeight() {
        return this.height;
    }

    int getWidth() {
        return this.width;
    }

    boolean hasNextFrame() {
        // frameIndex counts finished passes, so with loopCount 1 this turns false once a full pass
        // has ended.
        return this.hasMoreFrames && (this.loopCount == 0 || this.frameIndex < this.loopCount);
    }

    int[] nextFrame() throws IOException {
        while (this.hasMoreFrames) {
            // Block introducers: 0 is ignored padding, 33 starts an extension, 44 an image and 59
            // the trailer. Anything else is a format error.
            int code = readByte();
            if (code != 0) {
                if (code != 33) {
                    if (code != 44) {
                        if (code != 59) {
                            throw this.formatException;
                        }
                        this.hasMoreFrames = false;
                    } else {
                        // The returned array is mainPixels or savedPixels, which later calls
                        // overwrite.
                        return readImageDescriptor();
                    }
                } else {
                    readExtension();
                }
            }
        }
        if (this.frameCount == 0) {
            throw new IOException("No GIF frames in file");
        }
        // The trailer ends a pass. A pass with no images fails, so an image-less file cannot
        // restart forever.
        this.frameIndex++;
        if (this.loopCount != 0 && this.frameIndex >= this.loopCount) {
            return null;
        }
        resetDecoder();
        openStream();
        // After reopening, the header and global table are skipped rather than reread. The
        // recursive call then returns the first frame of the new pass.
        this.inputStream.skip(this.dataOffset);
        return nextFrame();
    }

    public void readHeader() throws IOException {
        openStream();
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < 6; i++) {
            sb.append((char) readByte());
        }
        // Only the "GIF" prefix of the six signature bytes is checked; the version characters are
        // not.
        if (!sb.toString().startsWith("GIF")) {
            throw this.formatException;
        }
        this.width = readShort();
        this.height = readShort();
        if ((long) this.width * this.height > Integer.MAX_VALUE) {
            throw this.formatException;
        }
        int packed = readByte();
        this.hasGlobalColorTable = (packed & 128) != 0;
        int tableSize = 2 << (packed & 7);
        // The two bytes after the packed field are read and not used.
        readByte();
        readByte();
        // 13 bytes of header come before the global table. A 256-entry table gives 13 + 768 = 781.
        this.dataOffset = 13L;
        if (this.hasGlobalColorTable) {
            readColorTable(this.globalColorTable, tableSize);
            this.dataOffset += tableSize * 3;
        }
        this.mainPixels = new int[this.width * this.height];
        int i = 0;
        // Fills initLengthTable with 1s, since every root code stands for a single pixel, and then
        // sets defaults of one pass starting at index 0.
        while (true) {
            int[] lengths = this.initLengthTable;
            if (i < lengths.length) {
                lengths[i] = 1;
                i++;
            } else {
                this.loopCount = 1;
                this.frameIndex = 0;
                resetDecoder();
                return;
            }
        }
    }

    void close() {
        try {
            if (this.inputStream != null) {
                this.inputStream.close();
            }
        } catch (IOException e) {
            FileUtils2.logException("GifFileDecoder", e);
        }
        // Cleared even when close failed, so a later openStream does not try to close it again.
        this.inputStream = null;
    }
}
