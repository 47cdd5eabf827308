/*
 * Wraps RMS so that each name holds one record at id 1. Every call opens and closes the store
 * itself and turns errors into return values.
 */
package Game;

import javax.microedition.rms.RecordStore;

public final class RecordStorage
{
  /**
   * Returns -1 for size 0 or on failure, 0 if a record already exists, and 1 once created.
   */
  public static int createRecord(String name, int size)
  {
    if (size == 0) {
      return -1;
    }
    if (recordExists(name)) {
      return 0;
    }

    byte[] data = new byte[size];
    try
    {
      RecordStore store = RecordStore.openRecordStore(name, true);

      store.addRecord(data, 0, size);
      store.closeRecordStore();
      return 1;
    }
    catch (Exception e) {
    }
    return -1;
  }

  /**
   * Opening with create false throws for a missing store, so a missing store and an empty store
   * both report false.
   */
  public static boolean recordExists(String name)
  {
    int hasRecords = 1;
    try {
      RecordStore store = RecordStore.openRecordStore(name, false);

      if (store.getNumRecords() == 0) {
        hasRecords = 0;
      }
      store.closeRecordStore();
    }
    catch (Exception e) {
      return false;
    }
    if (hasRecords == 0)
      return false;
    return true;
  }

  public static boolean writeRecord(String name, byte[] data)
  {
    if (!recordExists(name)) {
      return false;
    }
    try
    {
      RecordStore store = RecordStore.openRecordStore(name, false);

      store.setRecord(1, data, 0, data.length);
      store.closeRecordStore();
      return true;
    }
    catch (Exception e) {
    }
    return false;
  }

  public static byte[] readRecord(String name)
  {
    if (!recordExists(name)) {
      return null;
    }
    byte[] data = null;
    try
    {
      RecordStore store = RecordStore.openRecordStore(name, false);

      data = store.getRecord(1);
      store.closeRecordStore();
      return data;
    }
    catch (Exception e) {
    }
    return null;
  }
}
