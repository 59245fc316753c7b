/*
 * Loads game assets from numbered resources and stores settings, a high-score table and saved game
 * state in the MIDP record store. Sprite data is read as shorts and sound clips as byte slices;
 * each is cached per id until clearShortData or clearByteData drops it, and createSprite and
 * createSound turn an id into a resource number, a length and, for sprites, frame geometry. Every
 * save method deletes its record store and writes it again from scratch, and each load method
 * reads fields in exactly the order its matching save writes them.
 */
package game;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class AssetLoader {
   /**
    * Sprite ids index spriteCache and pick a branch in createSprite, so each must stay below the
    * cache size of 35.
    */
   public static final int SPRITE_0 = 0;
   public static final int SPRITE_1 = 1;
   public static final int SPRITE_2 = 2;
   public static final int SPRITE_3 = 3;
   public static final int SPRITE_4 = 4;
   public static final int SPRITE_5 = 5;
   public static final int SPRITE_6 = 6;
   public static final int SPRITE_7 = 7;
   public static final int SPRITE_8 = 8;
   public static final int SPRITE_9 = 9;
   public static final int SPRITE_10 = 10;
   public static final int SPRITE_11 = 11;
   public static final int SPRITE_12 = 12;
   public static final int SPRITE_13 = 13;
   public static final int SPRITE_14 = 14;
   public static final int SPRITE_15 = 15;
   public static final int SPRITE_16 = 16;
   public static final int SPRITE_17 = 17;
   public static final int SPRITE_18 = 18;
   public static final int SPRITE_19 = 19;
   public static final int SPRITE_20 = 20;
   public static final int SPRITE_21 = 21;
   public static final int SPRITE_22 = 22;
   public static final int SPRITE_23 = 23;
   public static final int SPRITE_24 = 24;
   public static final int SPRITE_25 = 25;
   public static final int SPRITE_26 = 26;
   public static final int SPRITE_27 = 27;
   public static final int SPRITE_28 = 28;
   public static final int SPRITE_29 = 29;
   public static final int SPRITE_30 = 30;
   public static final int SPRITE_31 = 31;
   public static final int SPRITE_32 = 32;
   public static final int SPRITE_33 = 33;
   public static final int SPRITE_34 = 34;
   /**
    * Sound ids index soundCache and pick a branch in createSound, so each must stay below 7.
    */
   public static final int SOUND_0 = 0;
   public static final int SOUND_1 = 1;
   public static final int SOUND_2 = 2;
   public static final int SOUND_3 = 3;
   public static final int SOUND_4 = 4;
   public static final int SOUND_5 = 5;
   public static final int SOUND_6 = 6;
   /**
    * One slot per sprite id; a slot stays null until first loaded and keeps its array until
    * clearShortData.
    */
   private static short[][] spriteCache = new short[35][];
   /**
    * One slot per sound id, filled lazily by loadSoundData.
    */
   private static byte[][] soundCache = new byte[7][];
   public static String iconPath = "/icons.png";

   // Cuts the given frames (by horizontal index) out of a strip image.
   public static Image[] splitFrames(String path, int frameWidth, int frameHeight, int[] frameIndices) throws Exception {
      // The strip is read once; every frame is copied out of it.
      Image strip = Image.createImage(path);
      Image[] frames = new Image[frameIndices.length];

      for (int index = 0; index < frameIndices.length; index++) {
         Image frame = Image.createImage(frameWidth, frameHeight);
         // Shifting the strip left by index × frameWidth brings that column to the origin, so the
         // frame-sized image clips everything else; with a width of 16 and index 3 the strip is
         // drawn at x = -48, keeping strip columns 48–63. Only the top frameHeight rows are used.
         frame.getGraphics().drawImage(strip, -frameIndices[index] * frameWidth, 0, Graphics.TOP | Graphics.LEFT);
         // createImage(Image) gives an immutable copy of the mutable drawing buffer.
         frames[index] = Image.createImage(frame);
      }

      return frames;
   }

   public static void loadSettings() throws Exception {
      RecordStore store = RecordStore.openRecordStore("settings", true);
      // A store that was just created has no records, so the defaults apply on first run.
      if (store.getNumRecords() == 0) {
         GameCanvas.initKeyCodes();
      } else {
         // Only the first record is read; saveSettings leaves exactly one.
         byte[] data = store.enumerateRecords(null, null, true).nextRecord();
         DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
         // The record is 25 bytes: one flag byte, then six 4-byte ints. The flag byte is skipped
         // here and tested from data[0] below.
         input.readByte();
         GameCanvas.upKey = input.readInt();
         GameCanvas.exitKey = input.readInt();
         GameCanvas.leftKey = input.readInt();
         GameCanvas.rightKey = input.readInt();
         GameCanvas.fireKey = input.readInt();
         GameCanvas.menuKey = input.readInt();
         // The first byte holds the option flags as bits.
         Game.sfxOn = (data[0] & 1) == 1;
         Game.musicOn = (data[0] & 2) == 2;
         Game.vibrateOn = (data[0] & 4) == 4;
      }

      store.closeRecordStore();
   }

   public static void saveSettings() {
      try {
         // Deleting first means the store holds only the record added below; a store that does not
         // exist yet does not stop the save. Any later exception aborts it without a report.
         try {
            RecordStore.deleteRecordStore("settings");
         } catch (Exception e) {
         }

         RecordStore store = RecordStore.openRecordStore("settings", true);
         byte flags = 0;
         if (Game.sfxOn) {
            flags = (byte)(flags | 1);
         }

         if (Game.musicOn) {
            flags = (byte)(flags | 2);
         }

         if (Game.vibrateOn) {
            flags = (byte)(flags | 4);
         }

         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(bytes);
         // Written in the order loadSettings reads them.
         output.writeByte(flags);
         output.writeInt(GameCanvas.upKey);
         output.writeInt(GameCanvas.exitKey);
         output.writeInt(GameCanvas.leftKey);
         output.writeInt(GameCanvas.rightKey);
         output.writeInt(GameCanvas.fireKey);
         output.writeInt(GameCanvas.menuKey);
         store.addRecord(bytes.toByteArray(), 0, bytes.size());
         store.closeRecordStore();
      } catch (Exception e) {
      }
   }

   // Each entry is {name, score}.
   public static Vector loadBestScores() {
      // If the store is empty, or reading fails, the entries read so far are returned, possibly
      // none.
      Vector entries = new Vector();

      try {
         RecordStore store = RecordStore.openRecordStore("advs", true);
         RecordEnumeration records = store.enumerateRecords(null, null, false);

         while (records.hasNextElement()) {
            byte[] data = records.nextRecord();
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
            String name = input.readUTF();
            String score = input.readUTF();
            // Each record goes to the front, so the list comes out in the reverse of enumeration
            // order.
            entries.insertElementAt(new String[]{name, score}, 0);
         }

         store.closeRecordStore();
      } catch (Exception e) {
      }

      return entries;
   }

   public static void saveBestScore(String name) {
      // A null or blank name saves nothing.
      if (name != null && name.trim().length() != 0) {
         try {
            Vector entries = loadBestScores();
            int position = 0;

            Enumeration elements;
            // position stops at the first entry whose score is at or below the current one; if
            // there is none it ends at the list size, so the new entry is appended.
            for (elements = entries.elements(); elements.hasMoreElements(); position++) {
               String[] entry = (String[])elements.nextElement();
               if (ScoreHud.instance.getScore() >= Integer.parseInt(entry[1])) {
                  break;
               }
            }

            // With scores 500, 300, 100 and a current score of 300, position is 1 and the list
            // becomes 500, new 300, 300, 100. A tie therefore ranks ahead of the older entry. The
            // score is stored as a decimal string, matching the parseInt above.
            entries.insertElementAt(new String[]{name, "" + ScoreHud.instance.getScore()}, position);
            // Only the ten best are kept; the entry just added falls off if it lands in eleventh
            // place.
            if (entries.size() > 10) {
               entries.setSize(10);
            }

            // Wrapped on its own so that a store that does not exist yet does not stop the
            // rewrite.
            try {
               RecordStore.deleteRecordStore("advs");
            } catch (Exception e) {
            }

            RecordStore store = RecordStore.openRecordStore("advs", true);

            // One record per entry, written in ranked order; the store is closed even when a write
            // fails.
            try {
               for (int index = 0; index < entries.size(); index++) {
                  ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                  DataOutputStream output = new DataOutputStream(bytes);
                  String[] entry = (String[])entries.elementAt(index);
                  output.writeUTF(entry[0]);
                  output.writeUTF(entry[1]);
                  store.addRecord(bytes.toByteArray(), 0, bytes.size());
               }
            } finally {
               store.closeRecordStore();
            }
         } catch (Exception e) {
         }
      }
   }

   public static Animation createSprite(int id) {
      // Requests a collection before the possibly large short array is allocated.
      System.gc();
      if (id == 0) {
         // In every branch the byte length equals 2 × the product of the last three numbers, e.g.
         // id 8: 14 × 22 × 4 × 2 = 2464, so the loaded array holds one short per unit of that
         // product.
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 1, 6624), false, 0, 92, 36, 1);
      } else if (id == 3) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 12, 256), true, 0, 16, 8, 1);
      } else if (id == 4) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 13, 128), true, 0, 8, 8, 1);
      } else if (id == 5) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 14, 256), true, 0, 16, 8, 1);
      } else if (id == 6) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 15, 128), true, 0, 8, 8, 1);
      } else if (id == 30) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 42, 256), true, 0, 16, 8, 1);
      } else if (id == 31) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 43, 128), true, 0, 8, 8, 1);
      } else if (id == 32) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 44, 256), true, 0, 16, 8, 1);
      } else if (id == 33) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 45, 128), true, 0, 8, 8, 1);
      } else if (id == 7) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 23, 384), true, 0, 8, 8, 3);
      } else if (id == 8) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 22, 2464), true, 0, 14, 22, 4);
      } else if (id == 9) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 7, 2080), true, 0, 16, 13, 5);
      } else if (id == 10) {
         Animation sprite = new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 16, 4608), true, 0, 24, 16, 6);
         sprite.setFrameOrder(new int[]{0, 1, 2, 3, 4, 5});
         return sprite;
      } else if (id == 11) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 11, 352), true, 0, 16, 11, 1);
      } else if (id == 14) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 21, 1536), true, 0, 16, 16, 3);
      } else if (id == 15) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 19, 1536), true, 0, 16, 16, 3);
      } else if (id == 16) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 20, 1536), true, 0, 16, 48, 1);
      } else if (id == 17) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 37, 1536), true, 0, 16, 16, 3);
      } else if (id == 18) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 38, 1536), true, 0, 16, 48, 1);
      } else if (id == 2) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 26, 3072), true, 0, 32, 16, 3);
      } else if (id == 19) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 8, 1152), true, 0, 16, 12, 3);
      } else if (id == 20) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 9, 1536), true, 0, 16, 16, 3);
      } else if (id == 21) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 24, 1536), true, 0, 16, 16, 3);
      } else if (id == 22) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 25, 2208), true, 0, 23, 16, 3);
      } else if (id == 23) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 27, 768), true, 0, 24, 8, 2);
      } else if (id == 24) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 28, 2048), true, 0, 16, 16, 4);
      } else if (id == 25) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 29, 2304), true, 0, 24, 16, 3);
      } else if (id == 26) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 50, 1104), true, 0, 8, 23, 3);
      } else if (id == 27) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 30, 4032), true, 0, 96, 21, 1);
      } else if (id == 29) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 32, 2960), true, 0, 40, 37, 1);
      } else if (id == 34) {
         return new Animation(id, DirectGraphics.TYPE_USHORT_4444_ARGB, loadSpriteData(id, 35, 2960), true, 0, 40, 37, 1);
      } else {
         // Ids without a branch (1, 12, 13, 28 and any above 34) return null without touching the
         // cache.
         return null;
      }
   }

   // Reads byteLength bytes of resource "/<resource>" as shorts, cached per id.
   public static short[] loadSpriteData(int id, int resource, int byteLength) {
      // A cached array is returned as is, even if an earlier load left it zero-filled.
      if (spriteCache[id] != null) {
         return spriteCache[id];
      } else {
         // Allocated and cached before reading, so a missing resource or a short stream leaves
         // zeros in the unread slots, and they stay cached until clearShortData.
         spriteCache[id] = new short[byteLength >> 1];

         try {
            // Absolute path "/" + resource; a null stream throws here and is caught, leaving the
            // array empty.
            DataInputStream input = new DataInputStream(new Object().getClass().getResourceAsStream("/" + resource));

            for (int index = 0; index < byteLength >> 1; index++) {
               // readShort takes two bytes big-endian, so byteLength 256 yields 128 shorts.
               spriteCache[id][index] = input.readShort();
            }

            input.close();
         } catch (Exception e) {
         }

         return spriteCache[id];
      }
   }

   // Reads length bytes at offset of resource "/<resource>", cached per id.
   private static byte[] loadSoundData(int id, int resource, int length, int offset) {
      if (soundCache[id] != null) {
         return soundCache[id];
      } else {
         // As with sprites, the buffer is cached before reading, so a failed read keeps zeros.
         soundCache[id] = new byte[length];

         try {
            InputStream input = new Object().getClass().getResourceAsStream("/" + resource);
            // Skips to the clip's start inside a resource that can hold several clips.
            input.skip(offset);
            // A single read fills as many bytes as the stream supplies, up to the buffer length.
            input.read(soundCache[id]);
            input.close();
         } catch (Exception e) {
         }

         return soundCache[id];
      }
   }

   public static Sound createSound(int id) {
      if (id == 0) {
         // Sounds 0 and 1 each use a whole resource from offset 0.
         return new Sound(loadSoundData(id, 39, 114, 0), 1);
      } else if (id == 1) {
         return new Sound(loadSoundData(id, 40, 45, 0), 1);
      } else if (id == 2) {
         // Resource 33 holds five clips back to back: each offset is the previous offset plus its
         // length (0 + 19 = 19, 19 + 20 = 39, 39 + 22 = 61, 61 + 24 = 85), so changing one length
         // shifts every later offset.
         return new Sound(loadSoundData(id, 33, 19, 0), 1);
      } else if (id == 3) {
         return new Sound(loadSoundData(id, 33, 20, 19), 1);
      } else if (id == 4) {
         return new Sound(loadSoundData(id, 33, 22, 39), 1);
      } else if (id == 5) {
         return new Sound(loadSoundData(id, 33, 24, 61), 1);
      } else if (id == 6) {
         return new Sound(loadSoundData(id, 33, 58, 85), 1);
      } else {
         // Any other id returns null.
         return null;
      }
   }

   public static void clearByteData(int id) {
      // Only the cache slot is cleared; the next createSound for this id reads the resource again.
      soundCache[id] = null;
   }

   public static void clearShortData(int id) {
      // The next loadSpriteData for this id reads the resource again.
      spriteCache[id] = null;
   }

   public static void loadState(boolean playerOnly) {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore("state", true);
         // Reads the single record that saveState writes; with no record, nextRecord throws and
         // nothing is loaded.
         byte[] data = store.enumerateRecords(null, null, false).nextRecord();
         DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
         // Player data comes first in the record, so it can be read alone.
         PlayerState.instance.readState(input);
         // When playerOnly is true, reading stops after the player data and the score and
         // scene bytes are ignored.
         if (!playerOnly) {
            ScoreHud.instance.load(input);
            MainScene.instance.load(input);
         }
      } catch (Exception e) {
      }

      // Closed outside the main try so that the store is still closed after a read failure.
      if (store != null) {
         try {
            store.closeRecordStore();
         } catch (Exception e) {
         }
      }
   }

   public static void saveState() {
      RecordStore store = null;

      try {
         try {
            // A store that does not exist makes the delete throw; that is ignored so the save goes
            // on.
            RecordStore.deleteRecordStore("state");
         } catch (Exception e) {
         }

         store = RecordStore.openRecordStore("state", true);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(bytes);
         // Same order as loadState: player data, score, scene, all in one record.
         PlayerState.instance.writeState(output);
         ScoreHud.instance.save(output);
         MainScene.instance.save(output);
         store.addRecord(bytes.toByteArray(), 0, bytes.size());
      } catch (Exception e) {
      }

      // Closed even when writing failed, as long as the store was opened.
      if (store != null) {
         try {
            store.closeRecordStore();
         } catch (Exception e) {
         }
      }
   }
}
