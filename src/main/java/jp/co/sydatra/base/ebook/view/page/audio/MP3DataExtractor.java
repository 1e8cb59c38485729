/*
 * Reads an MP3 stream from a SeekableDataSource one whole frame at a time. start() skips an ID3v2
 * tag, records where the audio begins, tries to parse a Xing or Info header into a seeker, and
 * fills the metadata from the first frame header; readSampleData() then copies consecutive frames
 * into the caller's buffer. seekTo() jumps to a byte offset taken from the Xing table of contents
 * or estimated from the first frame's bitrate, and sets a flag so the next read realigns on a
 * frame boundary. All calls share the single source position, so start() must run first, and the
 * synchronized methods keep a seek from interleaving with a read.
 */
package jp.co.sydatra.base.ebook.view.page.audio;

import android.media.MediaFormat;

import java.io.EOFException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

import trikita.log.Log;

/**
 * MP3データからフレームを抽出するクラス
 */
public class MP3DataExtractor implements AudioDataExtractor {
    /**
     * Upper bound on the single-byte steps one resynchronization in readSampleData may take
     * (16384) before it gives up and returns -1.
     */
    private static final int MAX_SYNC_FRAME_COUNT = 16 * 1024;

    private final SeekableDataSource mSource;

    /**
     * Byte offset just after any ID3v2 tag, where the first frame header is expected; it is the
     * base for every seek and time calculation.
     */
    private int mFirstFramePos;
    /**
     * Null when no Xing or Info header could be parsed; seekTo and readMetaData then fall back to
     * constant-bitrate estimates.
     */
    private Seeker mSeeker;

    /**
     * Reused for every 4-byte frame header read, both during start() and in readSampleData.
     */
    private final byte[] mFrameHeaderBuffer = new byte[4];
    /**
     * Reallocated only when a frame's size differs from the previous frame's, so a
     * constant-bitrate stream allocates it once.
     */
    private byte[] mFrameBuffer = new byte[0];

    private final AudioMetaData mMetaData = new AudioMetaData();

    /**
     * Set by seekTo because the target offset may fall inside a frame; cleared by readSampleData
     * once a frame boundary is confirmed.
     */
    private boolean mNeedSync = false;

    static class ID3V2Tag {
        static class Header {
            // ID3v2/file identifier      "ID3"
            // ID3v2 version              $04 00
            // ID3v2 flags                %abcd0000
            // ID3v2 size             4 * %0xxxxxxx

            byte[] tag = new byte[3];
            byte[] version = new byte[2];
            byte flags;
            byte[] size = new byte[4];

            Header(byte[] head) {
                this(ByteBuffer.wrap(head));
            }

            /**
             * Consumes exactly 10 bytes in order: 3 identifier bytes, 2 version bytes, 1 flags
             * byte and 4 size bytes; a shorter buffer throws BufferUnderflowException.
             */
            Header(ByteBuffer buffer) {
                buffer.get(tag);
                buffer.get(version);
                flags = buffer.get();
                buffer.get(size);
            }

            public boolean isValid() {
                return "ID3".equals(new String(tag));
            }

            /**
             * Each size byte carries 7 bits, so the four bytes combine in base 128; for example 00
             * 00 02 01 gives 2*128+1 = 257. The count excludes the 10-byte header, and the footer
             * flag 0x10 adds another 10 bytes.
             */
            public int calcTagSize() {
                int result = 0;
                for (int i=0; i<4; ++i) {
                    int value = (size[i] & 0x7f);
                    result = result * 0x80 + value;
                }
                if ((flags & 0x10) > 0) {
                    result += 10;
                }
                return result;
            }

            @Override
            public String toString() {
                return "tag: " + new String(tag) +
                        "version: " + Arrays.toString(version) +
                        "flags: " + flags +
                        "size: " + calcTagSize();
            }
        }
    }

    static class ID3V1Tag {
        // FIXME: ID3V1 tag should be read.
    }

    /**
     * Decodes a 4-byte MPEG audio frame header. In the version field 3 is MPEG-1, 2 is MPEG-2 and
     * 0 is MPEG-2.5; in the layer field 3 is Layer I, 2 is Layer II and 1 is Layer III. Bitrates
     * are in kbit/s.
     */
    static class FrameHeader {
        int version;
        int layer;
        int protection;

        int bitrate;
        int sampleRate;
        int padding;
        int extension;
        int channelMode;
        int modeExtension;

        int copyright;
        int original;
        int emphasis;

        /**
         * Bitrate tables are indexed by the bitrate index minus one; isValidFrame rejects indexes
         * 0 and 15, so the 14 entries cover indexes 1 to 14.
         */
        final static int[] kBitrateV1 = new int[] {
                32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448
        };
        final static int[] kBitrateV2 = new int[] {
                32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256
        };
        final static int[] kBitrateV1L2 = new int[] {
                32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384
        };
        final static int[] kBitrateV1L3 = new int[] {
                32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320
        };
        final static int[] kBitrateV2L23 = new int[] {
                8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160
        };

        /**
         * These are MPEG-1 rates; the constructor divides them for MPEG-2 and MPEG-2.5.
         */
        final static int[] kSamplingRateV1 = new int[] {
                44100, 48000, 32000
        };

        /**
         * The row is chosen by version & 1 (MPEG-1's 3 gives row 1, while MPEG-2's 2 and
         * MPEG-2.5's 0 give row 0) and the column by 3 - layer, so Layer I, II and III map to
         * columns 0, 1 and 2.
         */
        final static int[][] kSamplesPerFrames = new int[][] {
                // Version 2 & 2.5
                new int[] {
                        384, 1152, 576
                },
                // Version 1
                new int[] {
                        384, 1152, 1152
                }
        };

        FrameHeader(byte[] header) {
            this(ByteBuffer.wrap(header));
        }

        /**
         * Reads a big-endian int at the buffer's current position. Precondition: isValidFrame
         * returned true for the same bytes; otherwise a bitrate index of 0 or 15, or a sample rate
         * index of 3, indexes outside the tables and throws.
         */
        FrameHeader(ByteBuffer byteBuffer) {
            int header = byteBuffer.getInt();

            version = (header >> 19) & 0x3;
            layer = (header >> 17) & 0x3;
            protection = (header >> 16) & 0x1;

            int bitrateIndex = (header >> 12) & 0xf;
            int sampleRateIndex = (header >> 10) & 0x3;
            padding = (header >> 9) & 0x1;
            extension = (header >> 8) & 0x1;

            channelMode = (header >> 6) & 0x3;
            modeExtension = (header >> 4) & 0x3;
            copyright = (header >> 3) & 0x1;
            original = (header >> 2) & 0x1;
            emphasis = header & 0x3;

            if (layer == 3) {
                if (version == 3) {
                    bitrate = kBitrateV1[bitrateIndex - 1];
                } else {
                    bitrate = kBitrateV2[bitrateIndex - 1];
                }
            } else if (version == 3) {
                if (layer == 2) {
                    bitrate = kBitrateV1L2[bitrateIndex - 1];
                } else {
                    // layer == 1
                    bitrate = kBitrateV1L3[bitrateIndex - 1];
                }
            } else {
                // Version 2 or 2.5
                bitrate = kBitrateV2L23[bitrateIndex - 1];
            }

            sampleRate = kSamplingRateV1[sampleRateIndex];

            // MPEG-2 halves and MPEG-2.5 quarters the MPEG-1 rate, so index 0 gives 22050 Hz and
            // 11025 Hz respectively.
            if (version == 2) {
                sampleRate /= 2;
            } else if (version == 0) {
                sampleRate /= 4;
            }
        }

        public static boolean isValidFrame(byte[] header) {
            return isValidFrame(ByteBuffer.wrap(header));
        }

        /**
         * Clearing before the read always checks the first four bytes; clearing after leaves the
         * position at 0, so a FrameHeader can then be built from the same buffer, as parse does.
         */
        public static boolean isValidFrame(ByteBuffer byteBuffer) {
            ((Buffer) byteBuffer).clear();
            int header = byteBuffer.getInt();
            ((Buffer) byteBuffer).clear();

            // 4-byte Frame Header
            // 21-bit sync
            if (((header >> 21) & 0x7ff) != 0x7ff) return false;

            // 2-bit version
            int version = (header >> 19) & 0x3;
            // Version value 1 and layer value 0 are reserved.
            if (version == 1) return false;

            // 2-bit layer
            if (((header >> 17) & 0x3) == 0) return false;

            // bitrate
            int bitrateIndex = (header >> 12) & 0xf;
            if (bitrateIndex == 0 || bitrateIndex == 0xf) return false;

            // sampling rate
            int sampleringRateIndex = (header >> 10) & 0x3;
            if (sampleringRateIndex == 0x3) return false;

            return true;
        }

        public int calcFrameSize() {
            if (layer == 3) {
                return (12000 * bitrate / sampleRate + padding) * 4;
            } else {
                // MPEG-2 and 2.5 Layer III use half the coefficient because their frames hold 576
                // samples rather than 1152.
                if (version == 3 || layer == 2) {
                    return (144000 * bitrate / sampleRate) + padding;
                } else {
                    return (72000 * bitrate / sampleRate) + padding;
                }
            }
        }

        public int getSamplesPerFrames() {
            return kSamplesPerFrames[version & 0x1][3 - layer];
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(" version: ").append(version);
            sb.append(" layer: ").append(layer);
            sb.append(" protection: ").append(protection);

            sb.append(" bitrate: ").append(bitrate);
            sb.append(" sampleRate: ").append(sampleRate);
            sb.append(" padding: ").append(padding);
            sb.append(" extension: ").append(extension);
            sb.append(" channelMode: ").append(channelMode);
            sb.append(" modeExtension: ").append(modeExtension);

            sb.append(" copyright: ").append(copyright);
            sb.append(" original: ").append(original);
            sb.append(" emphasis: ").append(emphasis);

            return sb.toString();
        }
    }

    public MP3DataExtractor(SeekableDataSource source) {
        mSource = source;
    }

    /* package */ interface Seeker {
        /**
         * 引数で指定された時間にシークするためのファイル位置を返します。
         */
        int seekPosition(long timeUs);
        long getDurationUs();
    }

    /**
     * Parses the Xing or Info header stored inside the first frame and maps a playback time to a
     * byte offset through its table of contents.
     */
    static class XINGSeeker implements Seeker {
        int firstFramePos;
        int frameCount;
        int fileSize;
        /**
         * Holds TOC entries 1 to 99, because parse skips entry 0, which is treated as 0. Each
         * value is a position within fileSize in 256ths.
         */
        byte[] toc;
        int qualityIndicator;
        long duration;

        /**
         * Leaves the source positioned inside the first frame, so the caller must seek back
         * afterwards. Throws IllegalArgumentException when the header or the Xing/Info identifier
         * is missing or a field is cut short.
         */
        XINGSeeker(SeekableDataSource source, int firstFramePos) throws IOException, IllegalArgumentException {
            this.toc = new byte[99];
            this.firstFramePos = firstFramePos;
            source.seek(firstFramePos, SeekableDataSource.Whence.BEGIN);
            if (!parse(source)) {
                throw new IllegalArgumentException();
            }
        }

        @Override
        public int seekPosition(long timeUs) {
            // fileSize and toc are filled only when their flag bits are set, so a header without
            // them yields -1, which makes seekTo fall back to the bitrate estimate.
            if (fileSize == 0 || toc[0] <= 0 || duration < 0) {
                return -1;
            }
            final float r = 1.0f / 256.0f;
            float fa, fb, fx;

            //calculate percent value for time
            float percent = 100.0f * timeUs / duration;

            // Times at or before 0 map to the first frame, and times at or beyond the duration map
            // to fx = 256, the end of fileSize.
            if (percent <= 0.0f) {
                fx = 0.0f;
            } else if (percent >= 100.0f) {
                fx = 256.0f;
            } else {
                // Example: a duration of 10,000,000 µs and timeUs of 2,550,000 give percent 25.5,
                // so a = 25, fa = toc[24] and fb = toc[25]. With fa = 64, fb = 68 and fileSize
                // 1,000,000, fx = 66 and pos = 66/256*1,000,000 = 257,812.
                int a = (int)percent;
                fa = (a == 0) ? 0.0f : toc[a - 1] & 0xff;
                fb = (a < 99) ? (toc[a] & 0xff) : 256.0f;
                fx = fa + (fb - fa) * (percent - a);
            }

            int pos = (int) (r * fx * fileSize);

            // The TOC fraction is measured from the first frame, so firstFramePos is added to get
            // an absolute position.
            return pos + firstFramePos;
        }

        /**
         * Fields are read strictly in sequence, because a field whose flag bit is clear takes up
         * no bytes and the next field follows directly.
         */
        private boolean parse(SeekableDataSource source) throws IOException {
            ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[4]);
            if (source.get(byteBuffer) < 4) {
                return false;
            }
            ((Buffer) byteBuffer).clear();

            if (!FrameHeader.isValidFrame(byteBuffer)) {
                return false;
            }

            FrameHeader header = new FrameHeader(byteBuffer);
            if (header.version == 1 || header.layer == 0) {
                return false;
            }

            // The skip is relative to the position after the 4-byte header. MPEG-1 side
            // information is 32 bytes for stereo and 17 for mono (channel mode 3); MPEG-2 and 2.5
            // use 17 and 9.
            if (header.version == 3) {
                if (header.channelMode == 3) {
                    source.seek(17, SeekableDataSource.Whence.CURRENT);
                } else {
                    source.seek(32, SeekableDataSource.Whence.CURRENT);
                }
            } else {
                if (header.channelMode == 3) {
                    source.seek(9, SeekableDataSource.Whence.CURRENT);
                } else {
                    source.seek(17, SeekableDataSource.Whence.CURRENT);
                }
            }

            ((Buffer) byteBuffer).clear();
            if (source.get(byteBuffer) < 4) {
                return false;
            }

            ((Buffer) byteBuffer).clear();
            // Accepts either "Xing" or "Info"; the buffer is cleared so the same four bytes are
            // compared again against the second identifier.
            if (byteBuffer.get() != 'X' || byteBuffer.get() != 'i' ||
                    byteBuffer.get() != 'n' || byteBuffer.get() != 'g') {
                ((Buffer) byteBuffer).clear();
                if (byteBuffer.get() != 'I' || byteBuffer.get() != 'n' ||
                        byteBuffer.get() != 'f' || byteBuffer.get() != 'o') {
                    return false;
                }
            }

            ((Buffer) byteBuffer).clear();
            if (source.get(byteBuffer) < 4) {
                return false;
            }

            ((Buffer) byteBuffer).clear();
            // Flag bits: 0x1 is the frame count, 0x2 the byte count, 0x4 the TOC and 0x8 the
            // quality indicator, and the fields appear in that order.
            int flags = byteBuffer.getInt();
            if ((flags & 0x1) > 0) {
                ((Buffer) byteBuffer).clear();
                if (source.get(byteBuffer) < 4) {
                    return false;
                }

                ((Buffer) byteBuffer).clear();
                frameCount = byteBuffer.getInt();

                // The duration is in microseconds: 1000 frames * 1152 samples * 1,000,000 / 44100
                // Hz = 26,122,448 µs.
                duration = frameCount * header.getSamplesPerFrames()
                        * 1000000L / header.sampleRate;
            }

            if ((flags & 0x2) > 0) {
                ((Buffer) byteBuffer).clear();
                if (source.get(byteBuffer) < 4) {
                    return false;
                }

                ((Buffer) byteBuffer).clear();
                fileSize = byteBuffer.getInt();
            }

            if ((flags & 0x4) > 0) {
                // Skipping the first TOC byte leaves toc[k] as the entry for percent k+1.
                source.seek(1, SeekableDataSource.Whence.CURRENT);
                if (source.get(toc) < 99) {
                    return false;
                }
            }

            if ((flags & 0x8) > 0) {
                ((Buffer) byteBuffer).clear();
                if (source.get(byteBuffer) < 4) {
                    return false;
                }

                ((Buffer) byteBuffer).clear();
                qualityIndicator = byteBuffer.getInt();
            }

            // Without a frame count, the duration is estimated from the byte count and the kbit/s
            // bitrate, still in microseconds: 1,000,000 bytes at 128 kbit/s gives
            // 1,000,000*8*1000/128 = 62,500,000 µs.
            if (duration == 0) {
                duration = fileSize * 8 * 1000L / header.bitrate;
            }

            return true;
        }

        @Override
        public long getDurationUs() {
            return duration;
        }
    }

    /**
     * Closes the shared source, after which the extractor cannot read or seek.
     */
    public synchronized void release() throws IOException {
        mSource.close();
    }

    /**
     * Must run before any read or seek. Returns false only when the source holds fewer than 10
     * bytes. A missing Xing header is logged and tolerated, while an IOException during its parse
     * propagates. The method ends with the source at mFirstFramePos.
     */
    public synchronized boolean start() throws IOException {
        mSource.seek(0, SeekableDataSource.Whence.BEGIN);

        byte[] headerBytes = new byte[10];
        if (mSource.get(headerBytes) < headerBytes.length) {
            return false;
        }

        ID3V2Tag.Header header = new ID3V2Tag.Header(headerBytes);

        if (header.isValid()) {
            // The 10 header bytes are already consumed, so a relative skip of the tag body, plus
            // any footer, lands on the first frame.
            mSource.seek(header.calcTagSize(), SeekableDataSource.Whence.CURRENT);
        } else {
            mSource.seek(0, SeekableDataSource.Whence.BEGIN);
        }

        mFirstFramePos = mSource.position();

        try {
            mSeeker = new XINGSeeker(mSource, mFirstFramePos);
        } catch (IllegalArgumentException e) {
            Log.e(e);
        }

        mSource.seek(mFirstFramePos, SeekableDataSource.Whence.BEGIN);

        readMetaData();

        return true;
    }

    /**
     * Copies exactly one frame, header included, to index 0 of buffer and returns its length; the
     * buffer must hold at least that many bytes. Returns -1 at end of data, on a short read, on an
     * invalid header, or when resynchronization fails. On success the source sits at the next
     * frame.
     */
    public synchronized int readSampleData(ByteBuffer buffer) throws IOException {

        try {
            int pos = mSource.position();

            int frameSize = 0;

            // After a seek the position may be inside a frame, so a candidate header is accepted
            // only if another valid header lies exactly frameSize bytes later; this rejects
            // sync-like bit patterns inside audio data.
            if (mNeedSync) {
                int size = 0;
                int fileSize = mSource.getSize();

                // 次のフレームヘッダも有効な位置が見つかるまで1バイトずつ進める
                while (true) {
                    if (mSource.get(mFrameHeaderBuffer) < 4) {
                        return -1;
                    }

                    if (FrameHeader.isValidFrame(mFrameHeaderBuffer)) {
                        FrameHeader header = new FrameHeader(mFrameHeaderBuffer);
                        frameSize = header.calcFrameSize();

                        if (frameSize > 0) {
                            mSource.seek(pos + frameSize, SeekableDataSource.Whence.BEGIN);

                            if (mSource.get(mFrameHeaderBuffer) < 4) {
                                return -1;
                            }

                            if (FrameHeader.isValidFrame(mFrameHeaderBuffer)) {
                                // Rewinds to the confirmed frame start so that the whole frame is
                                // read below.
                                mSource.seek(pos, SeekableDataSource.Whence.BEGIN);
                                mNeedSync = false;
                                break;
                            }
                        }
                    }

                    // Advances one byte. size counts the steps so the search stops after
                    // MAX_SYNC_FRAME_COUNT bytes or when fewer than 4 bytes remain; mNeedSync
                    // stays true on failure, so the next call searches again.
                    ++pos;
                    ++size;

                    if (pos + 4 > fileSize || size > MAX_SYNC_FRAME_COUNT) {
                        return -1;
                    }

                    mSource.seek(pos, SeekableDataSource.Whence.BEGIN);
                }
            } else {
                if (mSource.get(mFrameHeaderBuffer) < 4) {
                    return -1;
                }

                if (!FrameHeader.isValidFrame(mFrameHeaderBuffer)) {
                    return -1;
                }

                FrameHeader header = new FrameHeader(mFrameHeaderBuffer);
                frameSize = header.calcFrameSize();
                if (frameSize <= 0) {
                    return -1;
                }
                // Rewinds past the header just read so that mFrameBuffer receives the full frame.
                mSource.seek(pos, SeekableDataSource.Whence.BEGIN);
            }

            if (mFrameBuffer.length != frameSize) {
                mFrameBuffer = new byte[frameSize];
            }

            if (mSource.get(mFrameBuffer) < frameSize) {
                return -1;
            }

            ((Buffer) buffer).clear();
            // The first clear makes the frame land at index 0. The second leaves the position at 0
            // and the limit at capacity rather than frameSize, so callers must rely on the
            // returned length.
            buffer.put(mFrameBuffer, 0, frameSize);

            ((Buffer) buffer).clear();

            return frameSize;

        } catch (EOFException e) {
            // A source that signals its end with EOFException is treated like a short read.
            return -1;
        }
    }

    /**
     * No resync is requested, since mFirstFramePos is a frame boundary once start() has run.
     */
    public synchronized void seekToFirstFrame() throws IOException {
        mSource.seek(mFirstFramePos, SeekableDataSource.Whence.BEGIN);
    }

    /**
     * Moves to the byte offset for timeUs and sets mNeedSync so that the next read realigns on a
     * header. Without a usable TOC offset, it assumes the first frame's bitrate holds throughout:
     * 2,000,000 µs at 128 kbit/s gives 2,000,000*128/8000 = 32,000 bytes past mFirstFramePos.
     */
    public synchronized void seekTo(long timeUs) throws IOException {
        if (mSeeker != null) {
            int offset = mSeeker.seekPosition(timeUs);

            // The -1 returned when TOC data is missing, or an offset past the end of the source,
            // falls through to the bitrate estimate.
            if (offset >= 0 && offset <= mSource.getSize()) {
                mSource.seek(offset, SeekableDataSource.Whence.BEGIN);
                mNeedSync = true;
                return;
            }
        }

        // FIXME: bitrate might changed.
        int offset = mFirstFramePos + (int)(timeUs * mMetaData.bitrate / 8000L);
        mSource.seek(offset, SeekableDataSource.Whence.BEGIN);
        mNeedSync = true;
    }

    /**
     * The inverse of seekTo's bitrate estimate, in microseconds: 32,000 bytes past the first frame
     * at 128 kbit/s gives 2,000,000. It ignores the TOC and divides by the bitrate from start(),
     * so a bitrate of 0 throws ArithmeticException. Unlike the other methods that use the source
     * position, it is not synchronized.
     */
    public long getCurrentTime() throws IOException {
        int duration = mSource.position() - mFirstFramePos;
        return duration * 8000L / mMetaData.bitrate;
    }

    /**
     * Fills mMetaData from the first frame header only; if that header is short or invalid, every
     * numeric field stays 0. Always returns the source to mFirstFramePos so that reading starts at
     * the first frame.
     */
    private void readMetaData() throws IOException {
        mMetaData.mimeType = MediaFormat.MIMETYPE_AUDIO_MPEG;
        mSource.seek(mFirstFramePos, SeekableDataSource.Whence.BEGIN);
        int size = mSource.get(mFrameHeaderBuffer);

        if (size == mFrameHeaderBuffer.length && FrameHeader.isValidFrame(mFrameHeaderBuffer)) {
            FrameHeader header = new FrameHeader(mFrameHeaderBuffer);
            mMetaData.sampleRate = header.sampleRate;
            mMetaData.bitrate = header.bitrate;
            // Channel mode 3 is single channel; every other mode carries two channels.
            mMetaData.channelCount = header.channelMode == 3 ? 1 : 2;

            if (mSeeker != null) {
                mMetaData.durationUs = mSeeker.getDurationUs();
            } else {
                // Without a seeker, the duration in microseconds is the audio byte count at the
                // first frame's bitrate, the same formula as getCurrentTime.
                mMetaData.durationUs = (mSource.getSize() - mFirstFramePos) * 8000L / mMetaData.bitrate;
            }
            mMetaData.durationMs = mMetaData.durationUs / 1000;
        }

        mSource.seek(mFirstFramePos, SeekableDataSource.Whence.BEGIN);
    }

    /**
     * Returns the extractor's own instance, whose fields are set during start().
     */
    public AudioMetaData getMetaData() {
        return mMetaData;
    }
}
