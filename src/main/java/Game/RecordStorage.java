package Game;

import javax.microedition.rms.RecordStore;

/**
 * Each store holds one record, accessed as record id 1.
 */
public final class RecordStorage
{
  /**
   * Returns -1 for size zero or failure, 0 if a record already exists, 1 when a zero-filled record
   * is added.
   */
  public static int createRecord(String paramString, int paramInt)
  {
    if (paramInt == 0) {
      return -1;
    }
    if (recordExists(paramString)) {
      return 0;
    }

    byte[] arrayOfByte1 = new byte[paramInt];
    try
    {
      RecordStore localRecordStore = RecordStore.openRecordStore(paramString, true);

      localRecordStore.addRecord(arrayOfByte1, 0, paramInt);
      localRecordStore.closeRecordStore();
      return 1;
    }
    catch (Exception localException) {
    }
    return -1;
  }

  /**
   * True only if the store opens and holds at least one record; any open error counts as absent.
   */
  public static boolean recordExists(String paramString)
  {
    int i = 1;
    try {
      RecordStore localRecordStore = RecordStore.openRecordStore(paramString, false);

      if (localRecordStore.getNumRecords() == 0) {
        i = 0;
      }
      localRecordStore.closeRecordStore();
    }
    catch (Exception localException) {
      return false;
    }
    if (i == 0)
      return false;
    return true;
  }

  /**
   * Overwrites record 1 only; returns false when the store is missing or empty.
   */
  public static boolean writeRecord(String paramString, byte[] paramArrayOfByte)
  {
    if (!recordExists(paramString)) {
      return false;
    }
    try
    {
      RecordStore localRecordStore = RecordStore.openRecordStore(paramString, false);

      localRecordStore.setRecord(1, paramArrayOfByte, 0, paramArrayOfByte.length);
      localRecordStore.closeRecordStore();
      return true;
    }
    catch (Exception localException) {
    }
    return false;
  }

  public static byte[] readRecord(String paramString)
  {
    if (!recordExists(paramString)) {
      return null;
    }
    byte[] arrayOfByte = null;
    try
    {
      RecordStore localRecordStore = RecordStore.openRecordStore(paramString, false);

      arrayOfByte = localRecordStore.getRecord(1);
      localRecordStore.closeRecordStore();
      return arrayOfByte;
    }
    catch (Exception localException) {
    }
    return null;
  }
}
