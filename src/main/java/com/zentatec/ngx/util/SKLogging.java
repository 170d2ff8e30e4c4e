package com.zentatec.ngx.util;

import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Developer:
 *
 * <br/>
 *     For writing data to file:
 *     <ul>
 *     <li>Call initLoggingToFile to initialize the file path</li>
 *     <li>Call enableLogs to enable file logging</li>
 *     <li>Call writeLog to write the log</li>
 *     </ul>
 */
public final class SKLogging {
    /**
     * Only LOG_ERROR is also echoed to logcat. Debug and warning entries go to the file alone.
     */
    public static final byte LOG_DEBUG = 0;
    public static final byte LOG_WARNING = 1;
    public static final byte LOG_ERROR = 2;
    /**
     * False by default, so writeLog does nothing until enableLogs(true) is called.
     */
    private static boolean enabled;
    private static Cipher cipher;
    private static File logFile;
    private static String logFilePath;


    private SKLogging() {
    }

    /**
     * Set log file location
     *
     * @param path path to the log file
     */
    public static void initLoggingToFile(String path, String fileName, String key) {
        try {
            // Key derivation: SHA-1 of the UTF-8 key gives 20 bytes, and copyOf keeps the first 16
            // as an AES-128 key. decryptFile derives its key the same way, so the two must stay in
            // step or the log cannot be read back.
            byte[] keyBytes = key.getBytes("UTF-8");
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            byte[] digest = sha.digest(keyBytes);
            digest = Arrays.copyOf(digest, 16); // use only first 128 bit
            SecretKeySpec secretKeySpec = new SecretKeySpec(digest, "AES/ECB/PKCS5Padding");
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException ex) {
            Log.e("SKMaps", ex.getMessage(), ex);
        }
        // For example, path "/data/logs" with fileName "app.log" gives "/data/logs/app.log".
        logFilePath = String.format("%s/%s", path, fileName);
        logFile = new File(logFilePath);
        try {
            // Creates missing folders and an empty file. An existing file is kept, and later
            // entries are appended to it.
            logFile.getParentFile().mkdirs();
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
        } catch (IOException ex) {
            Log.e("SKMaps", ex.getMessage(), ex);
        }
    }

    /**
     * Write into a file or to output
     *
     * @param tag     debugging tag
     * @param message used for custom message
     * @param type    from enum (LOG_WARNING, LOG_DEBUG or LOG_ERROR)
     */
    // Synchronized: every entry goes through the one static cipher.
    public static synchronized void writeLog(String tag, String message, byte type) {
        if (!enabled) {
            return;
        }
        // File output requires initLoggingToFile to have set the path. Without it, only the logcat
        // echo for errors below remains.
        if (logFilePath != null) {
            // Each call opens the file in append mode and closes it again, so every entry is
            // encrypted and padded on its own.
            try (FileOutputStream fileOutputStream = new FileOutputStream(logFile, true);
                 CipherOutputStream cipherOutputStream = new CipherOutputStream(fileOutputStream, cipher)) {
                if (cipher != null) {
                    cipherOutputStream.write(
                            String.format("-- Timestamp --%s -- %s: %s%s",
                                    DateFormat.format("dd-MM hh:mm:ss\n", System.currentTimeMillis()),
                                    tag, message, "\n").getBytes("UTF-8"));
                    cipherOutputStream.flush();
                } else {
                    Log.e("SKMaps", "Please call initLoggingToFile before calling logToFile method");
                }
            } catch (IOException e) {
                Log.e("SKMaps", "Exception occured when writeLog was called. ", e);
            }
        }
        // The logcat echo runs whether or not the file write succeeded.
        switch (type) {
            case LOG_DEBUG:
            case LOG_WARNING:
                break;
            case LOG_ERROR:
                Log.e("SKMaps", tag + "----" + message);
                break;
        }
    }

    /**
     * Writes in the log file and prints the message in the logcat
     *
     * @param tag the tag of the logged message
     * @param message the actual message for the log entry
     * @param ex the exception
     */
    public static void writeLog(String tag, String message, Exception ex, byte logType) {
        // ex must not be null. If its message is null, the entry shows "null".
        writeLog(tag, String.format("Message=%s Exception Message= %s", message, ex.getMessage()), logType);
    }

    /**
     * Writes in the log file and prints the message in the logcat
     *
     * @param tag the tag of the logged message
     * @param ex the exception
     */
    public static void writeLog(String tag, Exception ex, byte logType) {
        writeLog(tag, ex.getMessage(), logType);
    }

    /**
     * Turn on/off logging to logcat and log files
     *
     * @param logEnabled logging status
     */
    public static void enableLogs(boolean logEnabled) {
        // Controls file output and the logcat echo together, since writeLog returns at once when
        // this is off.
        enabled = logEnabled;
    }

    /**
     * Helper method that decrypts the file sent as a parameter and then saves
     * it as a new file.
     *
     * @param key           the key the file was encrypted with
     * @param filePath      the path where the file is saved
     * @param encryptedName the encrypted file name
     * @param decryptedName the decrypted file name
     */
    public static void decryptFile(String key, String filePath, String encryptedName, String decryptedName) {
        // Both files sit in filePath, joined with "/". The decrypted file is created if missing
        // and overwritten if present.
        try (FileInputStream inputStream = new FileInputStream(String.format("%s/%s", filePath, encryptedName));
             FileOutputStream fileOutputStream = new FileOutputStream(String.format("%s/%s", filePath, decryptedName))) {
            // Must match the derivation in initLoggingToFile (SHA-1, first 16 bytes), otherwise
            // decryption fails or yields unreadable output.
            byte[] keyBytes = key.getBytes("UTF-8");
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            byte[] digest = sha.digest(keyBytes);
            digest = Arrays.copyOf(digest, 16); // use only first 128 bit
            SecretKeySpec secretKeySpec = new SecretKeySpec(digest, "AES/ECB/PKCS5Padding");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher);
            // The buffer size only sets the chunk size of the copy and does not affect the result.
            byte[] buffer = new byte[128];
            int read;
            while ((read = cipherInputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, read);
            }
            cipherInputStream.close();
        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
            Log.e("SKMaps", e.getMessage(), e);
        }
    }
}
