/*
 * Persists game progress and the high-score table in two MIDP record stores, each written as a
 * single record with ID 1. loadLevel and saveLevel exchange a level and a score through one store,
 * and loadRec and saveRec fill or write mUsersTable, mScoresTable and Globals.gIsMusic through the
 * other. Each failure is caught and swallowed, so callers get defaults or keep earlier values
 * instead of exceptions. loadRec should run before saveRec, because it creates the store and fills
 * the tables that saveRec writes.
 */
package dalbelio.DStrike;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class SettingsRecord {
    
    private final String mRecordName = "ASRecord";
    private final String mLevSet = "ASLevels";
    private RecordStore mRS = null;
    /**
     * Both tables have MAX_USER slots, and the names stay null until loadRec fills them.
     */
    public String[] mUsersTable = new String[Globals.MAX_USER];
    public int[] mScoresTable = new int[Globals.MAX_USER];
    /**
     * Score stored alongside the level. Only loadLevel sets it here.
     */
    int lscores = 0;

    public SettingsRecord(){     
	}

    public int loadLevel() {
        int res = 0;
        try {
            // Opening with create set means a first run gets an empty store, and the method
            // returns 0 below.
            mRS = RecordStore.openRecordStore(mLevSet, true);
            if (mRS.getNumRecords() == 0) {  // is file empty
                mRS.closeRecordStore();
                return 0;
            }
            byte[] bytes = mRS.getRecord(1);
            ByteArrayInputStream array = new ByteArrayInputStream(bytes);
            DataInputStream stream = new DataInputStream(array);
            try {
                res = stream.readInt();
                // A saved level 1 is reported as 0, the same value as no save, so callers cannot
                // tell the two apart.
                if(res == 1) res = 0;
                // lscores changes only if this second read succeeds. On a read error the method
                // returns the level already read, or 0 if none was read.
                lscores = stream.readInt();
			    mRS.closeRecordStore();
			    return res;
            } catch (IOException e) {
            }
        } catch (RecordStoreException e) {
        }
		return res;
    }
    
   /**
    * The record layout is an int level taken from Globals.gCurrLevel, then an int score. The read
    * order in loadLevel must match it.
    */
   public void saveLevel(int scores){
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(bytes);
            
            try {
                mRS = RecordStore.openRecordStore(mLevSet, true);
                stream.writeInt(Globals.gCurrLevel);
                stream.writeInt(scores);
				byte[] levset = bytes.toByteArray();
                // The first addRecord in a new store gets ID 1, which later saves overwrite with
                // setRecord.
                if (mRS.getNumRecords() == 0) {  // is file empty
					mRS.addRecord(levset, 0, levset.length);
				}
                else {
                    mRS.setRecord(1, levset, 0, levset.length);
				}
                mRS.closeRecordStore();
            } catch (IOException e1) {
            }
        } catch (RecordStoreException e) {
            // a failed write, such as a full store, leaves the store open
            try {
                mRS.closeRecordStore();
            } catch (Exception e2) {
            }
        }
    }

    public void loadRec() {
        try {
            mRS = RecordStore.openRecordStore(mRecordName, true);
            if (0 == mRS.getNumRecords()) {  // is file empty
                // An empty store means no table exists yet, so every slot gets the default name
                // and a score of 0, and gIsMusic keeps its current value.
                for(int i=0;i < Globals.MAX_USER;i++){
		            mUsersTable[i] = Globals.gDefaultName;
		            mScoresTable[i] = 0;
		        }
            } else {
                try {
                    byte[] bytes = mRS.getRecord(1);
            		ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
            		DataInputStream input = new DataInputStream(stream);
                    // The field order must match saveRec: MAX_USER name and score pairs, then the
                    // music flag. A read error leaves the remaining slots with their earlier
                    // values.
                    for (int i = 0; i < Globals.MAX_USER; i++) {
                        mUsersTable[i] = input.readUTF();
                        mScoresTable[i] = input.readInt();
                    }
                    Globals.gIsMusic = input.readBoolean();
					input.close();
                } catch (IOException e1) {
                }
            }
            mRS.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    public void saveRec() {
        try {
            // Deleting first makes the single addRecord below become record 1 again. If the store
            // does not exist, deleteRecordStore throws and nothing is written, so loadRec, which
            // creates the store, must run first.
            RecordStore.deleteRecordStore(mRecordName);
            mRS = RecordStore.openRecordStore(mRecordName, true);            
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                DataOutputStream output = new DataOutputStream(stream);
                for (int i = 0; i < Globals.MAX_USER; i++) {
                    // writeUTF needs a non-null name, so the table must be filled, by loadRec or
                    // by a caller, before saving.
                    output.writeUTF(mUsersTable[i]);
                    output.writeInt(mScoresTable[i]);
				}
                output.writeBoolean(Globals.gIsMusic);
				// The bytes are taken before close. DataOutputStream writes straight through to
				// the ByteArrayOutputStream, so no data is held back.
				byte[] bytes = stream.toByteArray();
                output.close();
				mRS.addRecord(bytes, 0, bytes.length);
            } catch (IOException e1) {
            }
            mRS.closeRecordStore();
        } catch (RecordStoreException e) {
            try {
                mRS.closeRecordStore();
            } catch (Exception e2) {
            }
        }
    }
}
