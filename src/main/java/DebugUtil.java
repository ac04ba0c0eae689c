/*
 * Stores debug text lines in a record store named "DebugInfo" and shows them on a canvas. addMsg
 * appends one record per message. isEmpty reloads every record into the static vector that paint
 * draws, and successFinish deletes the store and clears that vector. The vector is static, so
 * every instance and the static methods share it: isEmpty (or readMsgs) must run before painting
 * for anything to appear.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class DebugUtil extends Canvas {
    
    protected static Vector debugMsg = new Vector();
    
    protected static DebugUtil instance = null;
    
    /**
     * Creates the canvas on the first call and returns the same object afterwards. Because
     * creation runs the constructor, a first call made after isEmpty() empties the messages that
     * call just loaded.
     */
    static DebugUtil getInstance(){
        if( instance == null )
            instance = new DebugUtil();
                
        return instance;
    }
    
    public DebugUtil(){
        debugMsg.removeAllElements();
    }
    
    public static boolean addMsg( String info ){
        // 1) открываем/создаем распределение записи
        try {
            RecordStore rs = RecordStore.openRecordStore("DebugInfo",true);
            
            // The text is stored in the platform default encoding, and readMsgs decodes it with
            // new String(data), which uses the same default.
            byte[] data = info.getBytes();
            try {
                rs.addRecord(data, 0, data.length);
            } finally {
                // closed also when the record cannot be added, e.g. in a full store
                rs.closeRecordStore();
            }
        } catch (RecordStoreException ex) { return false; }
        
        return true;
    }
    
    public static boolean isEmpty(){
        // Reloads from the store on every call.
        readMsgs();
        
        if( debugMsg.size() == 0 )
            return true;
        
        return false;
    }
    
    protected static void readMsgs(){
        
        // Clearing first makes each call a full reload rather than an append, so repeated
        // isEmpty() calls don't duplicate lines.
        debugMsg.removeAllElements();
        try {
            // If the store does not exist, it is not created here. The exception is swallowed and
            // debugMsg stays empty.
            RecordStore rs = RecordStore.openRecordStore("DebugInfo",false);
            // Record IDs are read as 1 through getNumRecords(), so three appended messages are IDs
            // 1, 2 and 3. This relies on no single record ever being deleted; here records are
            // only added, and successFinish drops the whole store.
            for( int i = 1; i < rs.getNumRecords()+1; i++ ){
                int size = rs.getRecordSize(i);
                byte[] data = new byte[size];
                rs.getRecord(i,data,0);
                
                debugMsg.addElement(new String(data));
            }
            rs.closeRecordStore();
        } catch (RecordStoreException ex) { }
        
    }
    
    public static boolean successFinish(){
        try {
            // Deleting fails if the store doesn't exist or is still open. The method then returns
            // false and keeps the messages in memory.
            RecordStore.deleteRecordStore("DebugInfo");
            
            debugMsg.removeAllElements();
            
        } catch (RecordStoreException ex) { return false; }
        
        return true;
    }
    
    protected void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0,0,getWidth(),getHeight());
        g.setColor(0x000000);
        
        // Each message takes its own row, 15 px below the previous one, so the third message (i =
        // 2) is drawn at y = 30. Anchor 0 is treated as TOP | LEFT.
        for( int i = 0; i < debugMsg.size(); i++ )
            g.drawString( (String)debugMsg.elementAt(i), 0, i*15, 0 );
    }
}
