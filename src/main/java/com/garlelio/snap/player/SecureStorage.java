/*
 * Encrypts and decrypts strings with an AES-256 key kept in the Android Keystore under one fixed
 * alias and created on first use. encode and decode each fetch the key through getOrCreateAesKey,
 * run AES in GCM mode, and exchange text as "<IV base64>:<ciphertext base64>". A value from encode
 * decodes only while the same keystore entry exists; if that entry is removed, a new key is
 * generated and older values fail authentication on decode.
 */
package com.garlelio.snap.player;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class SecureStorage {

    private static final String ALGORITHM = KeyProperties.KEY_ALGORITHM_AES;

    private static final String KEYSTORE_NAME = "AndroidKeyStore";
    /**
     * Keystore alias of the single key; every instance of this class shares that entry.
     */
    private static final String AES_KEY_ALIAS = "com.garlelio.marvelsnap";

    /**
     * GCM needs no padding; the ciphertext produced carries the authentication tag at its end.
     */
    private static final String SECURE_CIPHER_TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/" +
                                                                          KeyProperties.BLOCK_MODE_GCM    + "/" +
                                                                          KeyProperties.ENCRYPTION_PADDING_NONE;

    /**
     * Tag length in bits given to the decrypting cipher; it has to match the tag length used when
     * the value was encrypted.
     */
    private static final int GCM_TAG_BIT_COUNT = 128;

    // format described by this regex: ^<base64>:<base64>$
    // the first <base64> is the IV
    // the second <base64> is the encrypted data
    public String encode( String value )
            throws NoSuchPaddingException,
                   NoSuchAlgorithmException,
                   KeyStoreException,
                   CertificateException,
                   IOException,
                   UnrecoverableKeyException,
                   InvalidKeyException,
                   IllegalBlockSizeException,
                   BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        byte[] utf8Data = value.getBytes( StandardCharsets.UTF_8 );

        Cipher cipher = Cipher.getInstance( SECURE_CIPHER_TRANSFORMATION );
        Key secretKey = getOrCreateAesKey();
        // No IV is passed and the key requires randomized encryption, so the cipher generates a
        // fresh IV on each call, which getIV reads back below.
        cipher.init( Cipher.ENCRYPT_MODE, secretKey );
        byte[] encrypted = cipher.doFinal( utf8Data );

        // Base64.DEFAULT may add line breaks, but its alphabet has no ':', so the separator stays
        // unique for decode's split.
        String ivBase64 = Base64.encodeToString(cipher.getIV(), Base64.DEFAULT );
        String encodedBase64 = Base64.encodeToString(encrypted, Base64.DEFAULT );
        return ivBase64 + ":" + encodedBase64;
    }

    public String decode( String value ) throws KeyStoreException, CertificateException, IOException,
                                                NoSuchAlgorithmException, UnrecoverableKeyException,
                                                NoSuchPaddingException, InvalidKeyException,
                                                IllegalBlockSizeException, BadPaddingException,
                                                InvalidAlgorithmParameterException, NoSuchProviderException {

        // Exactly two parts are required: "abc" or "a:b:c" is rejected, and so is "abc:", since
        // split drops the trailing empty part.
        String[]    parts =         value.split( ":" );
        if (parts.length != 2)      throw new RuntimeException( "encoded string has invalid format" );

        String      ivBase64 =      parts[0];
        String      encodedBase64 = parts[1];

        byte[]      iv =            Base64.decode( ivBase64, Base64.DEFAULT );
        byte[]      encoded =       Base64.decode( encodedBase64, Base64.DEFAULT );

        GCMParameterSpec spec =    new GCMParameterSpec( GCM_TAG_BIT_COUNT, iv );

        Cipher      cipher =       Cipher.getInstance( SECURE_CIPHER_TRANSFORMATION );
        Key         secretKey =    getOrCreateAesKey();
        cipher.init( Cipher.DECRYPT_MODE, secretKey, spec );

        // doFinal checks the GCM tag and throws a BadPaddingException when the data, IV or key
        // differ from those used by encode.
        byte[]      utf8Data =     cipher.doFinal( encoded );
        return                     new String( utf8Data, StandardCharsets.UTF_8 );
    }

    private Key getOrCreateAesKey() throws KeyStoreException,
                                           CertificateException,
                                           IOException,
                                           NoSuchAlgorithmException,
                                           UnrecoverableKeyException, NoSuchProviderException, InvalidAlgorithmParameterException {

        KeyStore keyStore = KeyStore.getInstance( KEYSTORE_NAME );
        // The Android Keystore is opened with a null parameter, because it takes no stream or
        // password.
        keyStore.load( null );

        // Null means no entry exists yet, which on first use leads to generating one below.
        Key key = keyStore.getKey( AES_KEY_ALIAS, null );
        if (key == null) {
            int purposes =   KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT;
            KeyGenParameterSpec.Builder builder =  new KeyGenParameterSpec.Builder( AES_KEY_ALIAS, purposes );
            // The block mode and padding match SECURE_CIPHER_TRANSFORMATION; randomized encryption
            // makes the keystore refuse caller-supplied IVs when encrypting, and no user
            // authentication means the key works without an unlock prompt.
            builder                             .setBlockModes( KeyProperties.BLOCK_MODE_GCM )
                                                .setEncryptionPaddings( KeyProperties.ENCRYPTION_PADDING_NONE )
                                                .setRandomizedEncryptionRequired(true)
                                                .setUserAuthenticationRequired(false)
                                                .setKeySize( 256 );

            KeyGenParameterSpec spec =          builder.build();
            KeyGenerator        keyGenerator =  KeyGenerator.getInstance( KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_NAME );
                                keyGenerator.init( spec );
            key =                               keyGenerator.generateKey();
            keyStore.setEntry( AES_KEY_ALIAS, new KeyStore.SecretKeyEntry((SecretKey)key), null);
        }

        // The returned key is a keystore handle used through Cipher.init; its raw bytes stay
        // inside the keystore.
        return key;
    }
}
