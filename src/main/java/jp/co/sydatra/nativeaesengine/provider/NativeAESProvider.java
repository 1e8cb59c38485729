/*
 * Registers one JCA Cipher service, AES, whose SPI accepts only CBC mode and PKCS5/PKCS7 padding,
 * applies that padding itself and leaves block processing to the native engine in
 * NativeAESEngineCBC. Init hands the key and IV to the engine. Update sends every whole block
 * except the last 1 to 16 bytes to the engine and carries that tail, and doFinal pads or unpads
 * the tail plus the last input in one engine call. The carry buffer, its count and the mode are
 * per-instance state shared by these calls.
 */
package jp.co.sydatra.nativeaesengine.provider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

import jp.co.sydatra.nativeaesengine.engine.NativeAESEngineCBC;

public final class NativeAESProvider
    extends Provider
{
    private static final long serialVersionUID = 4018661317970088486L;
    /**
     * AES block size in bytes; it also sizes the carry buffer and is the only IV length init
     * accepts.
     */
    private static final int  staticBlockSize  = 16;

    public NativeAESProvider()
    {
        super("NativeAESProvider", 1.0,
            "Infocity NativeAESProvider v1.0");
        putService(new NativeAESCipherService(this));
    }

    private static class NativeAESCipherService
        extends Service
    {
        public NativeAESCipherService(Provider p)
        {
            super(p, "Cipher", "AES", NativeAESCipherSpi.class.getName(),
                null, null);
        }

        /**
         * Builds the SPI directly and ignores constructorParameter; only an
         * ExceptionInInitializerError, as thrown when a static initializer fails with an
         * exception, becomes NoSuchAlgorithmException, and other errors propagate.
         */
        @Override
        public Object newInstance(Object constructorParameter)
            throws NoSuchAlgorithmException
        {
            try {
                return new NativeAESCipherSpi();
            }
            catch (ExceptionInInitializerError e) {
                throw new NoSuchAlgorithmException(e);
            }
        }

        @Override
        public boolean supportsParameter(Object parameter)
        {
            // True only for a SecretKey whose algorithm equals this service's, AES, with exact
            // case, and whose format is RAW; anything else, null included, gives false.
            if (parameter instanceof SecretKey) {
                SecretKey key = (SecretKey)parameter;
                if (getAlgorithm().equals(key.getAlgorithm())
                    && "RAW".equals(key.getFormat()))
                {
                    return true;
                }
            }
            return false;
        }
    }

    private static class NativeAESCipherSpi
        extends CipherSpi
    {
        /**
         * Built with the SPI, so a failure in naec's static initializer, which loads the native
         * library, surfaces from the SPI constructor inside newInstance.
         */
        private final NativeAESEngineCBC engine = new NativeAESEngineCBC();
        private byte[]                   key;
        private byte[]                   iv;
        /**
         * Carry buffer for input not yet sent to the engine, with bufferOffset bytes of it valid
         * (0 to 16); update keeps 1 to 16 bytes here once more than 16 have arrived.
         */
        private final byte[]             buffer = new byte[staticBlockSize];
        private int                      bufferOffset;
        /**
         * Only compared with Cipher.ENCRYPT_MODE; any other value, DECRYPT_MODE or a wrap mode,
         * takes the decryption paths.
         */
        private int                      opmode;

        public NativeAESCipherSpi()
        {
            bufferOffset = 0;
        }

        protected byte[] engineDoFinal(byte[] input, int inputOffset, int inLength)
            throws IllegalBlockSizeException, BadPaddingException
        {
            int         totalLength = bufferOffset + inLength;
            byte[]      result;

            if (opmode == Cipher.ENCRYPT_MODE) {
                // Padding is 1 to 16 bytes each holding the count: 20 bytes give 12 bytes of value
                // 12 and 32 in all, while exactly 32 give an extra block of 16s, 48 bytes.
                int paddingLength = staticBlockSize - totalLength % staticBlockSize;
                result = new byte[totalLength + paddingLength];

                System.arraycopy(buffer, 0, result, 0, bufferOffset);
                if (inLength > 0) {
                    System.arraycopy(input, inputOffset, result, bufferOffset, inLength);
                }

                for (int i = bufferOffset + inLength; i < result.length; i++) {
                    result[i] = (byte)paddingLength;
                }

                // The padded message goes to the engine in one call on result itself; bufferOffset
                // is cleared only after it returns, so on an exception the buffered bytes remain.
                engine.processBlock(result, 0, result.length);
                bufferOffset = 0;

                byte[] result2 = new byte[result.length];
                System.arraycopy(result, 0, result2, 0, result.length);
                return result2;
            } else {
                // Decryption accepts only whole blocks, at least one: 8 bytes fail the first test
                // and 31 the second.
                if (totalLength < staticBlockSize) {
                    throw new IllegalBlockSizeException();
                } else if (totalLength % staticBlockSize != 0) {
                    throw new IllegalBlockSizeException();
                }

                result = new byte[totalLength];
                System.arraycopy(buffer, 0, result, 0, bufferOffset);
                if (inLength > 0) {
                    System.arraycopy(input, inputOffset, result, bufferOffset, inLength);
                }

                engine.processBlock(result, 0, result.length);
                bufferOffset = 0;

                // Java bytes are signed, so a last byte above 127 reads as negative and fails this
                // range test just as 0 or 17 do.
                int paddingLength = result[result.length - 1];
                if (paddingLength < 1 || paddingLength > staticBlockSize) {
                    throw new BadPaddingException();
                }

                // The last byte n sets the pad length and the n - 1 bytes before it must also
                // equal n; a 32-byte plaintext ending in four 4s returns its first 28 bytes.
                int result2Length = result.length - paddingLength;
                for (int i = result2Length; i < result.length - 1; i++) {
                    if (result[i] != paddingLength) {
                        throw new BadPaddingException();
                    }
                }

                byte[] result2 = new byte[result2Length];
                System.arraycopy(result, 0, result2, 0, result2Length);
                return result2;
            }
        }

        /**
         * Same rules as the array-returning form, but the data is laid out and processed in output
         * from outputOffset on, and the byte count written is returned.
         */
        protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
        {
            int totalLength = bufferOffset + inputLen;

            if (opmode == Cipher.ENCRYPT_MODE) {
                int paddingLength = staticBlockSize - totalLength % staticBlockSize;
                // The padded length, which is also the return value: 5 bytes need 16, exactly 16
                // need 32.
                int minimumOutAry = totalLength + paddingLength;

                if (output.length < minimumOutAry) {
                    throw new ShortBufferException();
                }

                System.arraycopy(buffer, 0, output, outputOffset, bufferOffset);
                if (inputLen > 0) {
                    System.arraycopy(input, inputOffset, output, outputOffset + bufferOffset, inputLen);
                }

                for (int i = outputOffset + bufferOffset + inputLen; i < outputOffset + minimumOutAry; i++) {
                    output[i] = (byte)paddingLength;
                }

                engine.processBlock(output, outputOffset, minimumOutAry);
                bufferOffset = 0;

                return minimumOutAry;
            } else {
                if (totalLength < staticBlockSize) {
                    throw new IllegalBlockSizeException();
                } else if (totalLength % staticBlockSize != 0) {
                    throw new IllegalBlockSizeException();
                } else if (output.length < totalLength) {
                    throw new ShortBufferException();
                }

                System.arraycopy(buffer, 0, output, outputOffset, bufferOffset);
                if (inputLen > 0) {
                    System.arraycopy(input, inputOffset, output, outputOffset + bufferOffset, inputLen);
                }

                // Processes the region of output in place, so the pad bytes remain in output just
                // past the returned length.
                engine.processBlock(output, outputOffset, totalLength);
                bufferOffset = 0;

                // Same pad check as the other doFinal, indexed from outputOffset; e.g. 48 bytes
                // ending in sixteen 16s return 32.
                int paddingLength = output[outputOffset + totalLength - 1];
                if (paddingLength < 1 || paddingLength > staticBlockSize) {
                    throw new BadPaddingException();
                }

                for (int i = outputOffset + totalLength - paddingLength; i < outputOffset + totalLength - 1; i++) {
                    if (output[i] != paddingLength) {
                        throw new BadPaddingException();
                    }
                }

                return (totalLength) - paddingLength;
            }
        }

        protected byte[] engineGetIV()
        {
            return iv.clone();
        }

        protected int engineGetKeySize(Key key)
        {
            return key.getEncoded().length * 8;
        }

        /**
         * Encryption reports the next multiple of 16 strictly above the total, so 20 and 16 both
         * give 32; decryption reports whole blocks present, pad included, so 40 gives 32 and 15
         * gives 0.
         */
        protected int engineGetOutputSize(int inputLen)
        {
            int totalLength = bufferOffset + inputLen;

            if (opmode == Cipher.ENCRYPT_MODE) {
                if (totalLength < 16) {
                    return 16;
                }
                return (totalLength / 16 + 1) * 16;
            } else {
                if (totalLength < 16) {
                    return 0;
                }
                return (totalLength / 16) * 16;
            }
        }

        protected AlgorithmParameters engineGetParameters()
        {
            try {
                AlgorithmParameters params = AlgorithmParameters.getInstance("AES");
                params.init(new IvParameterSpec(iv));
                return params;
            } catch (NoSuchAlgorithmException | InvalidParameterSpecException e) {
                return null;
            }
        }

        /**
         * Used when no IV is supplied: draws a fresh 16-byte IV from random and, unlike the spec
         * overload, passes the key on without the 16, 24 or 32 byte length check.
         */
        protected void engineInit(int opmode, Key key, SecureRandom random)
            throws InvalidKeyException
        {
            if (!(key instanceof SecretKey)) {
                throw new InvalidKeyException("Invalid Key.");
            }

            byte[] iv = new byte[staticBlockSize];
            random.nextBytes(iv);

            this.opmode = opmode;
            this.key = key.getEncoded().clone();
            this.iv = iv;
            this.bufferOffset = 0;

            try {
                engine.setKeyAndIv(opmode == Cipher.ENCRYPT_MODE, this.key, this.iv);
            } catch (InvalidAlgorithmParameterException e) {
                throw new RuntimeException(e);
            }
        }

        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException
        {
            if (!(key instanceof SecretKey)) {
                throw new InvalidKeyException("Invalid Key.");
            }

            // AES keys are 128, 192 or 256 bits, so only 16, 24 or 32 encoded bytes pass.
            byte[] keySpec = key.getEncoded();
            switch (keySpec.length) {
                case 16:
                case 24:
                case 32:
                    break;
                default:
                    throw new InvalidKeyException("Invalid key-length.");
            }

            if (!(params instanceof IvParameterSpec)) {
                throw new InvalidAlgorithmParameterException("Invalid AlgorithmParameterSpec.");
            }

            byte[] iv = ((IvParameterSpec)params).getIV();
            if (iv.length != 16) {
                throw new InvalidAlgorithmParameterException("Invalid AlgorithmParameterSpec.");
            }

            // Fields change only after every check passes, so a rejected key or IV leaves the
            // previous state; the engine call comes last and can still throw after they change.
            this.opmode = opmode;
            this.key = keySpec.clone();
            this.iv = iv;
            this.bufferOffset = 0;

            engine.setKeyAndIv(opmode == Cipher.ENCRYPT_MODE, this.key, this.iv);
        }

        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException
        {
            try {
                engineInit(opmode, key, params.getParameterSpec(IvParameterSpec.class), random);
            } catch (InvalidParameterSpecException e) {
                throw new InvalidAlgorithmParameterException("Invalid AlgorithmParameters.", e);
            }
        }

        protected void engineSetMode(String mode)
            throws NoSuchAlgorithmException
        {
            if (!mode.toUpperCase().equals("CBC")) {
                throw new NoSuchAlgorithmException("Mode " + mode + " unknown.");
            }
        }

        protected void engineSetPadding(String padding)
            throws NoSuchPaddingException
        {
            // Both names select the same scheme, pad bytes equal to the pad length 1 to 16, as
            // built and checked in engineDoFinal.
            switch (padding.toUpperCase()) {
                case "PKCS5PADDING":
                case "PKCS7PADDING":
                    break;

                default:
                    throw new NoSuchPaddingException("Padding " + padding + " unknown.");
            }
        }

        /**
         * Returns the engine output for every whole block except the last 1 to 16 bytes, which
         * stay buffered for doFinal; with 16 or fewer bytes in total nothing is processed and an
         * empty array is returned.
         */
        protected byte[] engineUpdate(byte[] input, int inputOffset, int inLength)
        {
            byte[] result;
            int    totalLength = inLength + bufferOffset;

            if (totalLength > staticBlockSize) {
                // The remainder is mapped to 1..16, not 0..15, so a full last block stays
                // buffered: bufferOffset 5 plus 30 new bytes make 35, keep 3 and process 32, built
                // from 5 buffered and 27 input bytes.
                int newBufferLength = ((totalLength - 1) % staticBlockSize) + 1;
                int processLength = totalLength - newBufferLength;

                result = new byte[processLength];

                System.arraycopy(buffer, 0, result, 0, bufferOffset);
                System.arraycopy(input, inputOffset, result, bufferOffset, processLength - bufferOffset);

                try {
                    // Runs on result in place; this overload declares no checked exception, so a
                    // block-size failure is rethrown unchecked.
                    engine.processBlock(result, 0, result.length);
                } catch (IllegalBlockSizeException e) {
                    throw new RuntimeException(e);
                }

                // The kept tail lies wholly in the input, since processLength is at least 16 and
                // so at least bufferOffset.
                System.arraycopy(input, inputOffset + (processLength - bufferOffset), buffer, 0, newBufferLength);
                this.bufferOffset = newBufferLength;
            } else {
                result = new byte[0];

                System.arraycopy(input, inputOffset, buffer, bufferOffset, inLength);
                bufferOffset += inLength;
            }

            return result;
        }

        /**
         * Same split as the array form, but blocks are built and processed in output from
         * outputOffset; returns their count, or 0.
         */
        protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException
        {
            int length;
            int totalLength = inputLen + bufferOffset;

            if (totalLength > staticBlockSize) {
                int newBufferLength = ((totalLength - 1) % staticBlockSize) + 1;
                int processLength   = totalLength - newBufferLength;

                if (output.length < processLength) {
                    throw new ShortBufferException();
                }
                length = processLength;

                System.arraycopy(buffer, 0, output, outputOffset, bufferOffset);
                System.arraycopy(input, inputOffset, output, outputOffset + bufferOffset, processLength - bufferOffset);

                try {
                    engine.processBlock(output, outputOffset, processLength);
                } catch (IllegalBlockSizeException e) {
                    throw new RuntimeException(e);
                }

                System.arraycopy(input, inputOffset + (processLength - bufferOffset), buffer, 0, newBufferLength);
                this.bufferOffset = newBufferLength;
            } else {
                length = 0;

                System.arraycopy(input, inputOffset, buffer, bufferOffset, inputLen);
                bufferOffset += inputLen;
            }

            return length;
        }

        protected int engineGetBlockSize()
        {
            return staticBlockSize;
        }
    }
}
