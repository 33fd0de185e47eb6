/*
 * Turns a file into a custom container and back. crypter writes a header on the caller's thread: a
 * type tag, a random long, a random factor from 0 to 9999, the password and the file name, both
 * with negated bytes. A worker thread then writes the whole file reversed, with each byte negated.
 * decrypter reads that header, then a worker rebuilds the original. Each worker reports progress
 * through the private handler and ends by sending a done or stop code to the caller's handler.
 * Files, buffers, dialog and cancel flags are static and shared, so one operation must run at a
 * time.
 */
package com.EldaVo.CryptoAppLite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;

public class Encrypter {

   /**
    * Written as the first long of every crypted file; decrypter reads past it without comparing
    * it.
    */
   public static final long m_myFileType = 23081989L;
   public static final long m_myFileTypeOld = 1122334455L;

   /**
    * Values for Message.what; the private handler acts only on MSG_UPDATE_PROGRESS_BAR and lets
    * any other fall to default.
    */
   public static final int MSG_UPDATE_PROGRESS_BAR = 0;
   public static final int MSG_UPDATE_PROGRESS_BAR_DECRYPT = 1;

   public static final int MSG_SHOW_DIALOG_DECRYPT_DONE = 100;
   public static final int MSG_SHOW_DIALOG_DECRYPT_STOP = 101;

   /**
    * Progress is refreshed once per DIVISOR blocks: with 1024-byte blocks and 10, one message per
    * 10240 bytes processed.
    */
   public static final int DIVISOR = 10;

   /**
    * Open files of the running operation; its worker closes them and sets them to null when it
    * ends.
    */
   static RandomAccessFile m_fileToCrypt = null;
   static RandomAccessFile m_cryptedFile = null;
   static RandomAccessFile m_fileToUncrypt = null;
   /**
    * Output file of the current operation, deleted when a run stops or fails, and passed to
    * scanFile after decryption.
    */
   static File m_tempFile = null;
   static RandomAccessFile m_fileUncrypted = null;

   /**
    * Work buffers: 1024 bytes for whole blocks, or sized to the tail for the last partial block;
    * the worker's finally releases them.
    */
   static byte[] buffer = null;
   static byte[] bufferInverted = null;
   static byte[] smallBuffer = null;
   static byte[] smallBufferInverted = null;

   static protected AlertDialog m_dialogProgress = null;
   /**
    * Volatile so the worker sees a false written by the dialog listeners on the UI thread; reset
    * to true when each run ends.
    */
   private static volatile boolean m_statusCrypt = true;
   private static volatile boolean m_statusDecrypt = true;

   /**
    * Offset added to each short of the password and of the tail; every crypter call picks a new
    * one from 0 to 9999.
    */
   public static int m_randomCryptFactor = 0;

   /**
    * Bytes that make 100% and bytes done so far, read by updateProgressBar; for decryption the
    * total is the crypted file's length.
    */
   static long totalFileLenght = 0;
   static long progressBarValue = 0;

   static protected CustomProgressDialog m_progressCustom = null;

   /**
    * Set by decrypter from the header and read by its worker: where the encoded body starts and
    * ends, how many full blocks it holds and how long the tail is.
    */
   static long posStartFile = 0;
   static long posEndFile = 0;
   static long buffersInOriginalFile = 0;
   static long lastBufferLength = 0;
   static int currentDataByte = 0;

   /**
    * Created with the no-argument constructor, so it runs on the looper of the thread that first
    * loads this class; workers send it MSG_UPDATE_PROGRESS_BAR instead of touching the dialog
    * themselves.
    */
   static private Handler m_handler = new Handler()
   {
      @Override
      public void handleMessage(Message msg)
      {
         switch (msg.what)
         {
         case Encrypter.MSG_UPDATE_PROGRESS_BAR:
         {
            Encrypter.updateProgressBar(Encrypter.progressBarValue);
            break;
         }
         default:
            break;
         }
      }
   };

   /**
    * Writes the header, shows the progress dialog, starts the body on a new thread and returns
    * true without waiting; returns false only for a null context, file or handler. p_password must
    * not be null, since getBytes is called on it.
    */
   public static boolean crypter(final Context p_context, final File p_originalFile, final Handler p_handler, final String p_password) throws IOException
   {
      if (p_context == null || p_originalFile == null || p_handler == null)
      {
         return false;
      }
      m_statusCrypt = true;

      // The output path is recorded as the last crypted path before any byte is written.
      File baseDir = Services.getInstance().getCryptedOutputFolder();

      String pathFile = Services.getInstance().getNewFileName(p_originalFile.getName(), baseDir.getAbsolutePath(), true);
      Services.getInstance().setLastFilePathCrypted(pathFile);

      m_tempFile = new File(pathFile);

      m_cryptedFile = new RandomAccessFile(m_tempFile, "rw");
      m_fileToCrypt = new RandomAccessFile(p_originalFile, "r");

      byte[] passwordToByte = p_password.getBytes();
      byte[] nameFileToByte = p_originalFile.getName().getBytes();
      int passwordLenghtByte = passwordToByte.length;
      int nameFileLenghtByte = nameFileToByte.length;

      // Always 0 here; decrypter reads this byte without branching on it.
      byte securityType = 0;

      m_cryptedFile.writeLong(m_myFileType);
      m_cryptedFile.writeByte(securityType);

      Random randomGenerator = new Random();

      long innerCryptFactor = randomGenerator.nextLong();
      m_cryptedFile.writeLong(innerCryptFactor);

      m_randomCryptFactor = randomGenerator.nextInt(10000);
      m_cryptedFile.writeInt(m_randomCryptFactor);

      m_cryptedFile.writeInt(passwordLenghtByte);

      // Password bytes are negated and stored in reverse order: 'a','b' (97, 98) become -98, -97.
      // -128 has no positive byte, so it is kept as it is.
      int tempByte = 0;
      byte[] passwordToByteInverted = new byte[passwordLenghtByte];
      for (char i = 0; i < passwordLenghtByte; ++i)
      {
         tempByte = passwordToByte[i];
         if (tempByte != Byte.MIN_VALUE)
         {
            passwordToByteInverted[passwordLenghtByte - i - 1] = (byte) (tempByte * -1);
         }
         else
         {
            passwordToByteInverted[passwordLenghtByte - i - 1] = (byte) tempByte;
         }
      }

      // Each negated byte is widened to a short and offset by the factor: -97 with factor 1234
      // gives 1137, two bytes per password byte.
      short[] passwordToShort = new short[passwordLenghtByte];
      for (int i = 0; i < passwordLenghtByte; ++i)
      {
         passwordToShort[i] = passwordToByteInverted[i];
         m_cryptedFile.writeShort(passwordToShort[i] + m_randomCryptFactor);
      }

      m_cryptedFile.writeInt(nameFileLenghtByte);

      // The name is negated but not reversed and written as raw bytes, so negating each byte again
      // restores it.
      byte[] nameFileToByteInverted = new byte[nameFileLenghtByte];
      for (char i = 0; i < nameFileLenghtByte; ++i)
      {
         tempByte = nameFileToByte[i];
         if (tempByte != Byte.MIN_VALUE)
         {
            nameFileToByteInverted[i] = (byte) (tempByte * -1);
         }
         else
         {
            nameFileToByteInverted[i] = (byte) tempByte;
         }
      }

      m_cryptedFile.write(nameFileToByteInverted, 0, nameFileLenghtByte);

      // Shown before the worker starts, so m_dialogProgress is already set when the worker's
      // finally dismisses it.
      initProgressBarDialogCrypting(p_context);

      buffer = new byte[1024];
      bufferInverted = new byte[1024];

      // The worker reads the source from its end towards its start and appends what it reads, so
      // the body as a whole is the source reversed, with each byte negated as above.
      new Thread(new Runnable() {
         public void run()
         {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
            try
            {
               totalFileLenght = p_originalFile.length();

               // Example: 2500 bytes give 2 full blocks and a tail of 452 bytes.
               long timesInFile = totalFileLenght / 1024;
               long restBytes = totalFileLenght % 1024;

               m_cryptedFile.writeLong(totalFileLenght); // store original file length
               m_cryptedFile.writeLong(timesInFile); // store the number of full buffers
               m_cryptedFile.writeLong(restBytes); // store the length of the last, partial buffer

               long pos = totalFileLenght; // position where to start reading, moving backwards

               // Encrypt the last bytes of the original file first; they are
               // stored at the start of the crypted data as shorts offset by
               // the random factor
               if (restBytes > 0)
               {
                  smallBuffer = new byte[(int) restBytes];
                  smallBufferInverted = new byte[(int) restBytes];

                  // In the 2500 example this reads offsets 2048 to 2499, and the output begins
                  // with byte 2499 negated.
                  m_fileToCrypt.seek(totalFileLenght - restBytes);
                  int bytesRead = m_fileToCrypt.read(smallBuffer);

                  int currentDataByte = 0;

                  for (int u = 0; u < bytesRead; ++u)
                  {
                     currentDataByte = smallBuffer[u];
                     if (currentDataByte != Byte.MIN_VALUE)
                     {
                        smallBufferInverted[(int) (restBytes - u - 1)] = (byte) (currentDataByte * -1);
                     }
                     else
                     {
                        smallBufferInverted[(int) (restBytes - u - 1)] = (byte) currentDataByte;
                     }
                  }

                  short[] smallBufferInvertedShort = new short[(int) restBytes];
                  for (int i = 0; i < restBytes; ++i)
                  {
                     smallBufferInvertedShort[i] = smallBufferInverted[i];
                     m_cryptedFile.writeShort(smallBufferInvertedShort[i] + m_randomCryptFactor);
                  }
                  // Moves pos back to 2048 in the example, so the loop below reads 1024..2047
                  // first and then 0..1023.
                  pos = totalFileLenght - restBytes;
               }
               // Encrypt the rest of the original file, one buffer at a time
               // from the end towards the start
               for (long i = 0; i < timesInFile; ++i)
               {
                  // A cleared flag makes the remaining passes do nothing; the loop still counts to
                  // its end.
                  if (m_statusCrypt == true)
                  {
                     // Reading blocks backwards and reversing each one inside itself makes the
                     // whole output the exact reverse of the source.
                     pos = pos - 1024;
                     m_fileToCrypt.seek(pos);
                     int bytesRead = m_fileToCrypt.read(buffer);

                     int currentDataByte = 0;

                     for (int t = 0; t < bytesRead; ++t)
                     {
                        currentDataByte = buffer[t];
                        if (currentDataByte != Byte.MIN_VALUE)
                        {
                           bufferInverted[bytesRead - t - 1] = (byte) (currentDataByte * -1);
                        }
                        else
                        {
                           bufferInverted[bytesRead - t - 1] = (byte) currentDataByte;
                        }
                     }

                     m_cryptedFile.write(bufferInverted, 0, bytesRead);
                     // Only full blocks add to progress, so a file under 1024 bytes sends no
                     // progress message.
                     progressBarValue += 1024;

                     // With DIVISOR 10, blocks 0, 10, 20 and so on send an update.
                     if (i % DIVISOR == 0)
                     {
                        m_handler.sendEmptyMessage(MSG_UPDATE_PROGRESS_BAR);
                     }
                  }
               }
            }
            catch (IOException e1)
            {
               e1.printStackTrace();
               // An IO error takes the stop path in finally, which deletes the partial output.
               m_statusCrypt = false;
            }
            finally
            {
               try
               {
                  Services.setLastActivity(Services.ACTIVITY_TYPE.CRYPT);
                  if (m_statusCrypt == true)
                  {
                     // Success path: the stats get the source file before it is closed; files,
                     // dialog and buffers are then released and MSG_CRYPT_DONE goes to the caller.
                     Services.getInstance().updateCryptStats(m_fileToCrypt);
                     m_fileToCrypt.close();
                     m_cryptedFile.close();
                     m_dialogProgress.dismiss();
                     m_dialogProgress = null;
                     m_progressCustom = null;
                     m_cryptedFile = null;
                     m_fileToCrypt = null;
                     bufferInverted = null;
                     buffer = null;
                     smallBufferInverted = null;
                     smallBuffer = null;

                     p_handler.sendEmptyMessage(CriptFile.MSG_CRYPT_DONE);
                     progressBarValue = 0;
                     totalFileLenght = 0;
                  }
                  else
                  {
                     // Stop path, reached by cancel or by an IO error: both files are closed, the
                     // output deleted and MSG_CRYPT_STOP sent.
                     m_fileToCrypt.seek(0);
                     m_fileToCrypt.close();
                     m_cryptedFile.close();
                     m_cryptedFile = null;
                     m_fileToCrypt = null;
                     m_tempFile.delete();
                     m_dialogProgress.dismiss();
                     m_dialogProgress = null;
                     m_progressCustom = null;
                     bufferInverted = null;
                     buffer = null;
                     smallBufferInverted = null;
                     smallBuffer = null;

                     p_handler.sendEmptyMessage(CriptFile.MSG_CRYPT_STOP);
                     progressBarValue = 0;
                     totalFileLenght = 0;
                  }
                  System.gc();
                  // Reset so the next call starts with encryption enabled.
                  m_statusCrypt = true;
               }
               catch (IOException e)
               {
                  e.printStackTrace();
               }
            }
         }
      }).start();
      return true;
   }

   /**
    * The cancel button and cancelling the dialog both clear m_statusCrypt and dismiss it; a touch
    * outside does not cancel. Returns false, with nothing shown, only for a null context.
    */
   private static boolean initProgressBarDialogCrypting(Context p_context)
   {
      boolean shown = false;
      if (p_context != null)
      {
         m_progressCustom = new CustomProgressDialog(p_context);
         m_progressCustom.setTitle(p_context.getResources().getString(R.string.title_progress_crypt));
         m_progressCustom.setMessageFirstLine(p_context.getResources().getString(R.string.message_progress_crypt_0));
         m_progressCustom.setMessageSecondLine(p_context.getResources().getString(R.string.message_progress_crypt_1));

         m_progressCustom.getCancelButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
               m_statusCrypt = false;
               m_dialogProgress.dismiss();
               m_progressCustom = null;
            };
         });

         m_progressCustom.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog)
            {
               m_statusCrypt = false;
               m_dialogProgress.dismiss();
               m_progressCustom = null;
            };
         });

         m_dialogProgress = m_progressCustom.create();
         m_dialogProgress.setCanceledOnTouchOutside(false);

         m_dialogProgress.show();
         shown = true;
      }
      return shown;
   }

   /**
    * Sets the bar to p_value as a percent of totalFileLenght: 512000 of 1024000 gives 50. Nothing
    * happens once cancel has cleared the dialog, or when the total is 0, which also avoids a
    * division by zero.
    */
   private static void updateProgressBar(final long p_value)
   {
      if (m_progressCustom != null && totalFileLenght > 0)
      {
         m_progressCustom.setProgress((int) ((p_value * 100) / totalFileLenght));
      }
   }

   /**
    * Reads the header on the calling thread, creates the output named after the stored name,
    * rebuilds the data on a new thread and returns true; returns false only for a null context,
    * file or handler. The tail decodes right only if p_factorStored equals the factor in the
    * header, which is skipped here.
    */
   public static boolean decrypter(final Context p_context, final File p_fileToUncrypt, final Handler p_handler, final int p_factorStored) throws IOException
   {
      if (p_context == null || p_fileToUncrypt == null || p_handler == null)
      {
         return false;
      }
      m_fileToUncrypt = new RandomAccessFile(p_fileToUncrypt, "r");

      File baseDir = Services.getInstance().getDecryptedOutputFolder();

      m_statusDecrypt = true;

      // Skip the header: file type, security type, random long and random crypt factor
      m_fileToUncrypt.readLong();
      m_fileToUncrypt.readByte();
      m_fileToUncrypt.readLong();
      m_fileToUncrypt.readInt();

      int passwordStoredLenght = m_fileToUncrypt.readInt();
      // The stored password is read past as shorts, two bytes each, and compared to nothing.
      for (int i = 0; i < passwordStoredLenght; ++i)
      {
         m_fileToUncrypt.readShort();
      }

      final int nameFileStoredLenght = m_fileToUncrypt.readInt();
      byte[] nameFileByte = new byte[nameFileStoredLenght];
      m_fileToUncrypt.read(nameFileByte);

      int tempByte = 0;

      byte[] nameFileByteInverted = new byte[nameFileStoredLenght];
      // Negating again undoes crypter's step: stored -97 gives back 97, and -128 stays -128 both
      // ways.
      for (char i = 0; i < nameFileStoredLenght; ++i)
      {
         tempByte = nameFileByte[i];

         if (tempByte != Byte.MIN_VALUE)
         {
            nameFileByteInverted[i] = (byte) (tempByte * -1);
         }
         else
         {
            nameFileByteInverted[i] = (byte) tempByte;
         }
      }

      // Decoded with the platform default charset, the same one getBytes used when the name was
      // stored.
      String nameFileStoredString = new String(nameFileByteInverted);

      final long lengthOriginalFile = m_fileToUncrypt.readLong();
      buffersInOriginalFile = m_fileToUncrypt.readLong();
      lastBufferLength = m_fileToUncrypt.readLong();
      // Start of the encoded tail, just after the three length longs. For a 2500-byte source the
      // end is start + 2500 + 452 = start + 2952: the 452-byte tail takes 904 bytes and the two
      // blocks 2048.
      posStartFile = m_fileToUncrypt.getFilePointer();
      // the last buffer is stored as shorts, so it takes twice its length
      posEndFile = posStartFile + lengthOriginalFile + lastBufferLength;

      totalFileLenght = p_fileToUncrypt.length();

      String pathFile = Services.getInstance().getNewFileName(nameFileStoredString, baseDir.getAbsolutePath(), false);
      Services.getInstance().setLastFilePathDecrypted(pathFile);

      m_tempFile = new File(pathFile);
      m_fileUncrypted = new RandomAccessFile(m_tempFile, "rw");

      initProgressBarDialogDecrypting(p_context);

      buffer = new byte[1024];
      bufferInverted = new byte[1024];

      new Thread(new Runnable() {
         public void run()
         {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
            try
            {
               // The last stored block holds the source's first 1024 bytes reversed, so reading
               // blocks from the end and reversing each one again writes the source from its
               // start.
               long currentPos = posEndFile;
               for (long i = 0; i < buffersInOriginalFile; ++i)
               {
                  if (m_statusDecrypt == true)
                  {
                     currentPos = currentPos - 1024;

                     m_fileToUncrypt.seek(currentPos);
                     int bytesRead = m_fileToUncrypt.read(buffer);
                     // A short read means the crypted file ends before posEndFile; the exception
                     // takes the stop path, which deletes the output.
                     if (bytesRead < buffer.length)
                     {
                        throw new EOFException(); // a cut file
                     }
                     for (int u = 0; u < bytesRead; ++u)
                     {
                        currentDataByte = buffer[u];
                        if (currentDataByte != Byte.MIN_VALUE)
                        {
                           bufferInverted[bytesRead - u - 1] = (byte) (currentDataByte * -1);
                        }
                        else
                        {
                           bufferInverted[bytesRead - u - 1] = (byte) currentDataByte;
                        }
                     }

                     m_fileUncrypted.write(bufferInverted, 0, bytesRead);

                     progressBarValue += 1024;
                     if (i % DIVISOR == 0)
                     {
                        m_handler.sendEmptyMessage(MSG_UPDATE_PROGRESS_BAR);
                     }
                  }
               }
               // The tail goes last in the output because it holds the source's last bytes; it is
               // skipped after cancel.
               if (lastBufferLength > 0 && m_statusDecrypt == true)
               {
                  smallBufferInverted = new byte[(int) lastBufferLength];

                  m_fileToUncrypt.seek(posStartFile);

                  for (int u = 0; u < lastBufferLength; ++u)
                  {
                     // Subtracting the factor and casting to byte undoes the short encoding: 1137
                     // minus 1234 gives -97, which is negated to 97. Filling from the end puts the
                     // bytes back in order.
                     currentDataByte = (byte) (m_fileToUncrypt.readShort() - p_factorStored);
                     if (currentDataByte != Byte.MIN_VALUE)
                     {
                        smallBufferInverted[(int) (lastBufferLength - u - 1)] = (byte) (currentDataByte * -1);
                     }
                     else
                     {
                        smallBufferInverted[(int) (lastBufferLength - u - 1)] = (byte) currentDataByte;
                     }
                  }

                  m_fileUncrypted.write(smallBufferInverted, 0, (int) lastBufferLength);
               }
            }
            catch (IOException e1)
            {
               e1.printStackTrace();
               // Any IO error, a cut file included, leads to the stop code and deletion of the
               // partial output.
               m_statusDecrypt = false;
            }
            finally
            {
               try
               {
                  Services.setLastActivity(Services.ACTIVITY_TYPE.DECRYPT);
                  if (m_statusDecrypt == true)
                  {
                     // Success path: the stats get the crypted file before it is closed, then
                     // MSG_UNCRYPT_DONE goes to the caller.
                     Services.getInstance().updateDecryptStats(m_fileToUncrypt);
                     m_fileToUncrypt.close();
                     m_fileUncrypted.close();
                     m_dialogProgress.dismiss();
                     m_dialogProgress = null;
                     m_progressCustom = null;
                     m_fileToUncrypt = null;
                     m_fileUncrypted = null;
                     buffer = null;
                     bufferInverted = null;
                     smallBufferInverted = null;
                     smallBuffer = null;

                     p_handler.sendEmptyMessage(UncriptFile.MSG_UNCRYPT_DONE);
                     progressBarValue = 0;
                     totalFileLenght = 0;
                  }
                  else
                  {
                     // Stop path: both files are closed, the partial output deleted and
                     // MSG_UNCRYPT_STOP sent.
                     m_fileToUncrypt.seek(0);
                     m_fileToUncrypt.close();
                     m_fileUncrypted.close();
                     m_fileToUncrypt = null;
                     m_fileUncrypted = null;
                     m_tempFile.delete();
                     m_dialogProgress.dismiss();
                     m_dialogProgress = null;
                     m_progressCustom = null;
                     buffer = null;
                     bufferInverted = null;
                     smallBufferInverted = null;
                     smallBuffer = null;

                     p_handler.sendEmptyMessage(UncriptFile.MSG_UNCRYPT_STOP);
                     progressBarValue = 0;
                     totalFileLenght = 0;
                  }
                  // Runs on both paths with the same output file, even when that file was just
                  // deleted.
                  Services.getInstance().scanFile(p_context, m_tempFile);
                  m_statusDecrypt = true;
               }
               catch (Exception e)
               {
               }
            }
         }
      }).start();
      return true;
   }

   /**
    * Same dialog as for crypting, with decrypt texts; its cancel button and cancel listener clear
    * m_statusDecrypt, which the worker checks before each block and before the tail.
    */
   private static boolean initProgressBarDialogDecrypting(Context p_context)
   {
      boolean shown = false;
      if (p_context != null)
      {
         m_progressCustom = new CustomProgressDialog(p_context);
         m_progressCustom.setTitle(p_context.getResources().getString(R.string.title_progress_decrypt));
         m_progressCustom.setMessageFirstLine(p_context.getResources().getString(R.string.message_progress_decrypt_0));
         m_progressCustom.setMessageSecondLine(p_context.getResources().getString(R.string.message_progress_decrypt_1));

         m_progressCustom.getCancelButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
               m_statusDecrypt = false;
               m_dialogProgress.dismiss();
               m_progressCustom = null;
            };
         });

         m_progressCustom.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog)
            {
               m_statusDecrypt = false;
               m_dialogProgress.dismiss();
               m_progressCustom = null;
            };
         });

         m_dialogProgress = m_progressCustom.create();
         m_dialogProgress.setCanceledOnTouchOutside(false);

         m_dialogProgress.show();

         shown = true;
      }
      return shown;
   }
}
